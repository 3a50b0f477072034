/*
 * Resolves where themed HTML and CSS assets live. Each lookup tries the user's current theme
 * folder in assets and, if the asset is missing there, uses the injected fallback theme without
 * checking it. The theme is read from UserConfigurationManager on every call, so a theme change
 * applies to the next lookup. Relative paths serve asset reads, and absolute paths put the
 * datastore URI in front.
 */
package com.jalvono.delphi.obu.ui.webview;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import roboguice.util.Ln;

public class DefaultHtmlResourceHelper implements HtmlResourceHelper{
    private final Context context;
    private final URI datastoreUri;
    private final String fallbackTheme;
    private UserConfigurationManager userConfigurationManager;

    @Inject
    public DefaultHtmlResourceHelper(Context context, @UiHtmlWebsitePathUri URI datastoreUri, @Named("theme.html.fallback") String fallbackTheme, UserConfigurationManager userConfigurationManager) {
        this.context = context;
        this.datastoreUri = datastoreUri;
        this.fallbackTheme = fallbackTheme;
        this.userConfigurationManager = userConfigurationManager;
    }

    public String retrieveRelativeHtmlResourcePath(String resourceFileName) {
        String currentTheme = userConfigurationManager.getUserTheme().toString();
        String htmlResourcePath = currentTheme + "/";
        // For a theme folder T and "page.vm", "T/page.vm" is tried first; if that is absent the
        // fallback folder is returned unchecked.
        if(!themedAssetExists(htmlResourcePath + resourceFileName)) {
            htmlResourcePath = fallbackTheme + "/";
        }
        return htmlResourcePath;
    }

    public String retrieveAbsoluteHtmlResourcePath(String resourceFileName) {
        // The URI's string form and the relative path are joined with no separator added between
        // them.
        return datastoreUri.toString() + retrieveRelativeHtmlResourcePath(resourceFileName);
    }

    public String retrieveDefaultHtmlResourcePath() {
        // Retrieve the path using an empty string as the resource filename
        return retrieveAbsoluteHtmlResourcePath("");
    }

    public String retrieveRelativeCssResourcePath(String stylesheetFilename) {
        String stylesheetResourcePath = getTheme() + "/css/" + stylesheetFilename;
        if(!themedAssetExists(stylesheetResourcePath)) {
            stylesheetResourcePath = fallbackTheme + "/css/" + stylesheetFilename;
        }

        // The "../" prefix points one folder above the theme folder, e.g. "../T/css/main.css".
        return "../"+stylesheetResourcePath;
    }

    private String getTheme() {
        return userConfigurationManager.getUserTheme().toString();
    }

    /**
     * Existence is tested by opening the asset; a folder (a path ending in "/") cannot be opened,
     * so it exists when it lists any file. Any IOException counts as missing.
     */
    private boolean themedAssetExists(String assetPath) {
        boolean themedAssetFound = false;
        InputStream is;

        try {
            if (assetPath.endsWith("/")) {
                // The trailing slash is removed for list, and an empty listing counts as missing.
                themedAssetFound = this.context.getAssets().list(assetPath.substring(0, assetPath.length() - 1)).length > 0;
            } else {
                is = this.context.getAssets().open(assetPath);
                is.close();
                themedAssetFound = true;
            }
        } catch (FileNotFoundException notFoundException) {
            Ln.d("Could not find themed resource for %s. Falling back to default theme.", assetPath);
        } catch (IOException ioexception) {
            Ln.d("Error opening themed resource for %s. Falling back to default theme.", assetPath);
        }

        return themedAssetFound;
    }
}
