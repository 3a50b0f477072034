/*
 * Velocity resource loader that reads templates from the app's assets instead of files, picking
 * the theme folder through an injected HtmlResourceHelper. Velocity calls commonInit first. It
 * takes the Android resources, package name and context from runtime properties stored under
 * AndroidVelocityEngine's keys, then injects the helper, and the stream methods depend on both.
 * Modification checks always report an unchanged template, so they never cause a reload.
 */
package com.jalvono.delphi.obu.ui.webview;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.FileResourceLoader;

import roboguice.RoboGuice;

public class AndroidResourceLoader extends FileResourceLoader {
    private Resources resources;
    private String packageName;
    private Context context;

    @Inject
    private HtmlResourceHelper htmlResourceHelper;

    @Override
    public void commonInit(RuntimeServices rs, ExtendedProperties configuration) {
        super.commonInit(rs, configuration);
        resources = (Resources) rs.getProperty(AndroidVelocityEngine.RESOURCES_PROPERTY);
        packageName = (String) rs.getProperty(AndroidVelocityEngine.PACKAGE_NAME_PROPERTY);
        context = (Context) rs.getProperty(AndroidVelocityEngine.CONTEXT_PROPERTY);

        // This needs the context read just above.
        RoboGuice.getInjector(context).injectMembersWithoutViews(this);
    }

    @Override
    public boolean isSourceModified(Resource resource) {
        return false;
    }

    @Override
    public long getLastModified(Resource resource) {
        return 0;
    }

    @Override
    public InputStream getResourceStream(String templateName) {
        // templateFile only feeds the error message; the stream itself comes from assets.
        File templateFile =  new File("file://" + htmlResourceHelper.retrieveAbsoluteHtmlResourcePath(templateName) + templateName);
        InputStream inputStream = null;
        try {
            String relativeResourcePath = htmlResourceHelper.retrieveRelativeHtmlResourcePath(templateName)+templateName;
            // Opens theme folder plus name relative to the assets root; on an IOException the
            // error is logged and null is returned.
            inputStream = context.getAssets().open(relativeResourcePath);
        } catch (IOException e) {
            Log.e("AndroidResourceLoader", "Could not load templateFile: " + templateFile + ", error: " + e.getMessage());
        }
        return inputStream;
    }

    @Override
    public boolean resourceExists(String templateName) {
        // Checks the themed assets that getResourceStream reads.
        InputStream inputStream = getResourceStream(templateName);
        // The probe stream is closed at once; only whether it opened matters.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("AndroidResourceLoader", "Could not close templateFile: " + templateName);
            }
        }
        return inputStream != null;
    }
}
