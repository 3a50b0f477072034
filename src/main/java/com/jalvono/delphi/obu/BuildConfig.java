package com.jalvono.delphi.obu;

/**
 * Constants of this build, as the Android build would generate them: version, build type and
 * flavor, and the cloud environments the login page lets a debug build switch between (labels and
 * base URLs, read by the same index).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.jalvono.delphi.obu";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "vrz";
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "4.9.4";

    /** Environment names shown on the login page; null in builds without the switch. */
    public static final String[] ENV_OVERRIDE_LABEL_ARRAY = {
            "Local cloud stand-in",
            "Local cloud stand-in (localhost)"
    };

    /** Cloud base URL of each environment above. */
    public static final String[] ENV_OVERRIDE_URL_ARRAY = {
            "http://127.0.0.1:18080",
            "http://localhost:18080"
    };

    private BuildConfig() {
    }
}
