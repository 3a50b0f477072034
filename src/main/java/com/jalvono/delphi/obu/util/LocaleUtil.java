package com.jalvono.delphi.obu.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Converts between {@link Locale} objects and the locale names the app stores and sends, such as
 * "en-US" (language, then country, joined by a hyphen).
 */
public final class LocaleUtil {

    private static final String SEPARATOR = "-";

    private LocaleUtil() {
    }

    /**
     * Returns the name of a locale: "en-US" for English (United States), "fr" when it has no
     * country, or null for no locale.
     */
    public static String getLocaleName(Locale locale) {
        if (locale == null) {
            return null;
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (TextUtils.isEmpty(country)) {
            return language;
        }
        return language + SEPARATOR + country;
    }

    /**
     * Parses a locale name such as "en-US", "en_US" or "en". The language is lower-cased and the
     * country upper-cased. An empty or null name gives the root locale, whose language is "".
     */
    public static Locale getLocale(String localeName) {
        if (localeName == null || TextUtils.isEmpty(localeName.trim())) {
            return Locale.ROOT;
        }
        String[] parts = localeName.trim().split("[-_]");
        String language = parts[0].toLowerCase(Locale.ENGLISH);
        if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
            return new Locale(language, parts[1].toUpperCase(Locale.ENGLISH));
        }
        return new Locale(language);
    }
}
