/*
 * Renders HTML for a web view fragment from a Velocity template that subclasses name, plus their
 * data map and optional stylesheet. onCreate creates the engine for the template, so
 * generateVelocityTemplate only works after it. Generation reads the raw template from assets and
 * collects its localization tokens. It then fills the engine's context with the matching strings,
 * the subclass data and the stylesheet path, and renders the result into htmlData. getContentBody
 * returns null until generation has run at least once.
 */
package com.jalvono.delphi.obu.ui.webview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvono.delphi.obu.util.LocalizedStringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.util.Ln;

public abstract class AbstractVelocityWebviewFragment<T extends Fragment> extends AbstractWebviewFragment {
    private static final String TAG = AbstractVelocityWebviewFragment.class.getSimpleName();

    private AndroidVelocityEngine androidVelocityEngine;
    /**
     * Rebuilt from the template on every generation, so tokens from earlier templates do not carry
     * over.
     */
    private Set<String> localizedStringTokens;
    private String htmlData;

    /**
     * Returns the name of the template to render.
     */
    protected abstract String getTemplateFilename();

    /**
     * Returns the key-data pairs to insert into the Velocity context, or null for none.
     */
    protected abstract Map<String, Object> getVelocityObjectMap();

    /**
     * Returns the file name of the desired stylesheet, or an empty value for none.
     */
    protected abstract String getStylesheetFilename();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeVelocityEngine();
    }

    /**
     * Generates the HTML for the template; the result is returned by getContentBody.
     */
    public void generateVelocityTemplate() {
        // Tokens must be found before the context is built, because localized strings are only
        // added for found tokens, and the context must be complete before generate.
        findLocalizationTokensInTemplate();
        buildVelocityContext();
        htmlData = androidVelocityEngine.generate();
    }

    private void findLocalizationTokensInTemplate() {
        localizedStringTokens = new HashSet<String>();
        String templateBody = getTemplateAsString();
        // look for tokens like $obu__exampleToken
        Pattern pattern = Pattern.compile("\\$(obu__\\w+)\\b");
        Matcher matcher = pattern.matcher(templateBody);
        while (matcher.find()) {
            localizedStringTokens.add(matcher.group(1));
        }
    }

    private String getTemplateAsString() {
        String templateFilename = getTemplateFilename();
        // On an IOException the empty result yields no tokens, and rendering goes on without
        // localized strings.
        String templateData = "";
        try {
            // The path is the parent's template resource path followed by the file name. The bytes
            // are decoded with the platform default charset.
            InputStream input = getActivity().getAssets().open(getTemplateResourcePath(templateFilename) + templateFilename);
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();
            templateData = new String(buffer);
        } catch (IOException e) {
            Ln.d(e);
        }
        return templateData;
    }

    private void initializeVelocityEngine() {
        // The engine keeps the file name returned at this point, while the token scan calls
        // getTemplateFilename again on each generation.
        androidVelocityEngine = new AndroidVelocityEngine(getTemplateFilename(), getActivity());
    }

    private void buildVelocityContext() {
        addLocalizedStringsToVelocityContext();
        addDataObjectsToVelocityContext();
        addStylesheetToVelocityContext();
    }

    private void addLocalizedStringsToVelocityContext() {
        for (String token : localizedStringTokens) {
            try {
                // A missing or empty string is logged and the token is left out of the context. An
                // IllegalArgumentException from the lookup is only logged at debug level.
                String string = LocalizedStringUtil.getStringResourceByName(getActivity().getApplicationContext(), token);
                if (!TextUtils.isEmpty(string)) {
                    androidVelocityEngine.addToContext(token, string);
                } else {
                    Ln.e("addLocalizedStringsToVelocityContext error.  No String found for specified token");
                    Ln.d("token = %s", token);
                }
            } catch (IllegalArgumentException e) {
                Ln.d("%s", e.getMessage());
            }
        }
    }

    private void addDataObjectsToVelocityContext() {
        Map<String, Object> objectMap = getVelocityObjectMap();
        if (objectMap != null) {
            for (Map.Entry<String, Object> entry : objectMap.entrySet()) {
                androidVelocityEngine.addToContext(entry.getKey(), entry.getValue());
            }
        }
    }

    private void addStylesheetToVelocityContext() {
        String stylesheet = getStylesheetFilename();
        if (!TextUtils.isEmpty(stylesheet)) {
            // Templates read the stylesheet location from "csspath"; the key is not set when no
            // stylesheet is given.
            androidVelocityEngine.addToContext("csspath", getStylesheetResourcePath(stylesheet));
        }
    }

    @Override
    public String getContentBody() {
        return htmlData;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public Context getContext() {
        // Returns the application context, not the activity.
        return getActivity().getApplicationContext();
    }
}
