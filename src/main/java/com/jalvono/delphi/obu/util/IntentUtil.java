package com.jalvono.delphi.obu.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Intent checks, e.g. whether an installed app would open an intent before it is started.
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    /**
     * True when at least one activity on the device can handle the intent.
     */
    public static boolean isAvailable(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return !packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
