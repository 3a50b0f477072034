/*
 * Guice assisted-injection factory that builds a GoogleMapsStaticImageRestMethod from a
 * MapThumbnailParam and an API key supplied per call.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;

public interface GoogleMapsStaticImageRestMethodFactory {

    GoogleMapsStaticImageRestMethod create(@Assisted("mapThumbnailParam") MapThumbnailParam mapThumbnailParam,
                                           @Assisted("apiKey") String apiKey);

}
