/*
 * Guice implements this interface; the two String ids are matched by @Assisted name, so swapping
 * the arguments would compile and swap them in the path.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates ObuHotspotConfigGetRestMethod instances (assisted injection).
 */
public interface ObuHotspotConfigGetRestMethodFactory {
    ObuHotspotConfigGetRestMethod create(@Assisted("userId") String userId, @Assisted("obuId") String obuId);
}
