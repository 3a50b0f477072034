/*
 * Guice implements this interface; userId and obuId are both Strings matched by @Assisted name, so
 * swapped arguments would compile and swap the ids in the path.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates ObuHotspotClientsGetRestMethod instances (assisted injection).
 */
public interface ObuHotspotClientsGetRestMethodFactory {
    ObuHotspotClientsGetRestMethod create(@Assisted("userId") String userId, @Assisted("obuId") String obuId);
}
