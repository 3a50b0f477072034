package com.jalvono.delphi.obu.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.jalvono.delphi.obu.R;

import java.util.Locale;

/**
 * Looks up string resources by their name (template tokens, error codes, alert types,
 * configuration label tokens) or in a given language.
 */
public final class LocalizedStringUtil {

    private static final String STRING_TYPE = "string";

    private LocalizedStringUtil() {
    }

    /**
     * Returns the string resource with the given name, in the current locale.
     *
     * @throws IllegalArgumentException when there is no string resource of that name
     */
    public static String getStringResourceByName(Context context, String resourceName) {
        int resId = getStringResourceId(context, resourceName);
        if (resId == 0) {
            throw new IllegalArgumentException("No string resource named " + resourceName);
        }
        return context.getString(resId);
    }

    /**
     * Resolves a label token sent by the server: the name of a string resource, optionally written
     * as a template reference ("$name" or "${name}"). Returns null when the token names no string.
     */
    public static String getLocalizedStringFromStringToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        String name = token.trim();
        if (name.startsWith("${") && name.endsWith("}")) {
            name = name.substring(2, name.length() - 1);
        } else if (name.startsWith("$")) {
            name = name.substring(1);
        }
        int resId = getStringResourceId(context, name);
        return resId == 0 ? null : context.getString(resId);
    }

    /**
     * Returns the string resource resolved for the given language (e.g. "zh"), whatever the
     * current locale is. When there is no translation for it, the default resource is returned.
     */
    public static String getStringForLanguage(Context context, int resId, String language) {
        Locale locale = new Locale(language == null ? "" : language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getStringForLocale(context, resId, configuration, locale);
        }
        return getStringForLocaleLegacy(context, resId, configuration, locale);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static String getStringForLocale(Context context, int resId, Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }

    /**
     * Before API 17 a second Resources object over the same assets gives the other language; it
     * must not replace the context's own configuration.
     */
    @SuppressWarnings("deprecation")
    private static String getStringForLocaleLegacy(Context context, int resId, Configuration configuration, Locale locale) {
        configuration.locale = locale;
        Resources current = context.getResources();
        Resources localized = new Resources(current.getAssets(), current.getDisplayMetrics(), configuration);
        String value = localized.getString(resId);
        // The new Resources applied its configuration to the shared AssetManager; put ours back.
        current.updateConfiguration(current.getConfiguration(), current.getDisplayMetrics());
        return value;
    }

    /**
     * Strings are looked up in the package that holds the app's resources, which may differ from
     * the application id.
     */
    private static int getStringResourceId(Context context, String resourceName) {
        if (TextUtils.isEmpty(resourceName)) {
            return 0;
        }
        Resources resources = context.getResources();
        String resourcePackage = resources.getResourcePackageName(R.id.obu__package_name_id);
        return resources.getIdentifier(resourceName, STRING_TYPE, resourcePackage);
    }
}
