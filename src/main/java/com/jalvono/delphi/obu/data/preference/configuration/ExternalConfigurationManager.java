/*
 * Stores a list of external key/value configurations and reads stored entries back by key, either
 * as raw text, as a Uri, or with a locale placeholder filled for the app or for the backend.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.net.Uri;

import com.jalvono.delphi.obu.data.preference.ExternalConfiguration;

import java.util.List;

public interface ExternalConfigurationManager {

	public void storeConfigurations(List<ExternalConfiguration> configurations);

	public Uri getExternalUri(ExternalConfigurationKey externalConfigurationKey);

	public String retrieveConfigurationValue(ExternalConfigurationKey key);
	
	public String retrieveConfigurationValueForBackend(ExternalConfigurationKey key);
}
