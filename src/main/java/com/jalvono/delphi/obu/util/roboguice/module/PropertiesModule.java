/*
 * Guice module that turns classpath properties files into @Named String constants. configure reads
 * the file names from the app_properties string-array resource and loads one Properties per name,
 * in the same order. It then passes each one to Names.bindProperties. Any loading failure is
 * logged and rethrown as a RuntimeException naming every file, which aborts module configuration.
 * A key that appears in two files is bound twice, which Guice reports as a binding error.
 */
package com.jalvono.delphi.obu.util.roboguice.module;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.jalvono.delphi.obu.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;

import roboguice.util.Ln;

/**
 * Module that locates a list of properties files and creates bindings for them based on names.
 * The list of files to load as properties is defined in the app_properties array resource.
 */
public class PropertiesModule extends BaseModule {

    public static final int APP_PROPERTIES_RES_ID = R.array.app_properties;

    private Context context;

    public PropertiesModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        String[] propertyFilenames = getPropertiesFileNamesFromAndroidResource();
        // A missing or empty array skips loading entirely, so no property bindings are made.
        if ((propertyFilenames != null) && (propertyFilenames.length > 0)) {
            try {
                Properties[] properties = createPropertiesForNames(propertyFilenames);
                bindPropertiesToNamedAnnotations(properties);
            } catch (Exception e) {
                String msg = "Failed to load all Properties: "
                        + Arrays.toString(propertyFilenames);

                Ln.d(e, "failed to create properties");
                throw new RuntimeException(msg, e);
            }
        }
    }

    private String[] getPropertiesFileNamesFromAndroidResource() {
        return context.getResources().getStringArray(APP_PROPERTIES_RES_ID);
    }

    private Properties[] createPropertiesForNames(String[] propertyFilenames)
            throws Exception {

        Properties[] properties = new Properties[propertyFilenames.length];
        int idx = 0;
        for (String propertyFilename : propertyFilenames) {
            // idx keeps each Properties at the same position as its file name.
            properties[idx++] = loadPropertiesFromClasspath(propertyFilename);
        }

        return properties;
    }

    private void bindPropertiesToNamedAnnotations(Properties[] properties) {
        for (Properties property : properties) {
            Names.bindProperties(binder(), property);
        }
    }

    private Properties loadPropertiesFromClasspath(String filename)
            throws Exception {

        Properties properties = new Properties();
        // Names are resolved from the root of the class loader that loaded Guice's AbstractModule.
        // A name with no matching resource yields an empty Properties that binds nothing.
        ClassLoader loader = AbstractModule.class.getClassLoader();
        URL url = loader.getResource(filename);
        if (url != null) {
            // try-with-resources closes the stream even when load throws.
            try (InputStream in = url.openStream()) {
                properties.load(in);
            }
        }

        return properties;
    }
}
