/*
 * Guice implements this interface; the config given to create is the only per-request input and
 * supplies both path ids and the body.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotConfig;

/**
 * Creates ObuHotspotConfigSetRestMethod instances (assisted injection).
 */
public interface ObuHotspotConfigSetRestMethodFactory {
    ObuHotspotConfigSetRestMethod create(@Assisted("config") ObuHotspotConfig config);
}
