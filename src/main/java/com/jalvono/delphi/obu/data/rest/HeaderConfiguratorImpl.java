/*
 * Adds a fixed set of client-identifying headers to every request, each value wrapped by
 * createHeaderValue as a one-element list. Content type, accept, platform, timezone and REST
 * version headers are always set; the device, version and language headers also need the
 * configuration manager.
 */
package com.jalvono.delphi.obu.data.rest;

import android.text.format.Time;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class HeaderConfiguratorImpl implements HeaderConfigurator {

    private AppConfigurationManager appConfigurationManager;
    private String delphiRestVersion;

    @Inject
    HeaderConfiguratorImpl(AppConfigurationManager appConfigurationManager, @Named("delphi.rest.version") String delphiRestVersion) {
        this.appConfigurationManager = appConfigurationManager;
        this.delphiRestVersion = delphiRestVersion;
    }

    @Override
    public void addDefaultHeaders(Request request) {
        request.addHeader("Content-Type", createHeaderValue("application/json"));
        request.addHeader("accept", createHeaderValue("application/json"));
        request.addHeader("Client-Technology", createHeaderValue("Android"));

        if (appConfigurationManager != null) {
            request.addHeader("Device-Id", createHeaderValue(appConfigurationManager.getInstallationId()));
            request.addHeader("Client-Version", createHeaderValue(appConfigurationManager.getAppVersionName()));
            request.addHeader("Client-LanguageCode", createHeaderValue(appConfigurationManager.retrieveAppLocale())); // app appLocale
        }

        // Read on each call, so a timezone change applies to the next request.
        request.addHeader("Client-TimeZone", createHeaderValue(Time.getCurrentTimezone())); // os timezone
        request.addHeader("Delphi-Rest-Version", createHeaderValue(delphiRestVersion));
    }

    @Override
    public List<String> createHeaderValue(String value) {
        // Builds a new mutable list on each call, so no request shares a value list with another;
        // a null value is still added as the single element.
        final List<String> values = new ArrayList<String>();
        values.add(value);
        return values;
    }

}
