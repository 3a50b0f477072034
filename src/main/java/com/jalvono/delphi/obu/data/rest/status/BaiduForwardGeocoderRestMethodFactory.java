/*
 * Guice assisted-inject factory: create passes the GeocoderParam under the "geoCoderParam" key,
 * matching the constructor's @Assisted name.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;

public interface BaiduForwardGeocoderRestMethodFactory {

    BaiduForwardGeocoderRestMethod create(@Assisted("geoCoderParam") GeocoderParam geocoderParam);

}
