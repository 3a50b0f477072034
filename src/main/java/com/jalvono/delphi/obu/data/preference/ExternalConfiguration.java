package com.jalvono.delphi.obu.data.preference;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;

/**
 * One tenant setting from the user configuration the cloud returns: a known key (null when the
 * cloud sends a name the app does not know) and its value.
 */
public class ExternalConfiguration {

    @SerializedName("Key")
    public ExternalConfigurationKey key;

    @SerializedName("Value")
    public String value;
}
