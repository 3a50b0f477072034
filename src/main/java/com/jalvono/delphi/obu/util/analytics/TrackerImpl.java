/*
 * Wraps a Google Analytics tracker that is fetched once, when the object is injected. The
 * constructor also installs an ExceptionReporter as the default uncaught exception handler. That
 * reporter is chained to whatever handler was the default before it and filters through
 * AnalyticsExceptionParser. send turns a Buildable into a key-value map and forwards it. setTenant
 * stores a value on the tracker as custom dimension 1, so it rides along with hits sent after the
 * call.
 */
package com.jalvono.delphi.obu.util.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.util.analytics.model.Buildable;

import java.util.Map;

import roboguice.util.Ln;

public class TrackerImpl implements Tracker {

    private com.google.analytics.tracking.android.Tracker tracker;

    @Inject
    TrackerImpl(final Context context, final GoogleAnalytics googleAnalytics) {
        tracker = googleAnalytics.getTracker("UA-XXXXXXXX-X");
        // Must follow the tracker lookup, because the reporter is built around that tracker.
        setUncaughtExceptionReporting(context);
    }

    @Override
    public void send(Buildable build) {
        Map<String, String> eventMap = build.build();
        if (eventMap != null) {
            tracker.send(eventMap);
            Ln.d("[ANALYTICS] " + build.toString());
        } else {
            // A null map is dropped without sending, so a Buildable can return null to skip a hit.
            Ln.w("Buildable result was null. Was this intended?");
        }
    }

    @Override
    public void setTenant(String tenant) {
        String tenantName = tenant;
        // TextUtils.isEmpty is true for both null and "", so either one is reported as "Unknown".
        if (TextUtils.isEmpty(tenant)) {
            tenantName = "Unknown";
        }
        tracker.set(Fields.customDimension(1), tenantName);
    }

    private void setUncaughtExceptionReporting(Context context) {

        // Set a custom exception handler for uncaught exceptions.
        ExceptionReporter myHandler = new ExceptionReporter(
                tracker, // Currently used Tracker.
                GAServiceManager.getInstance(), // GoogleAnalytics service object.
                Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                context); // Context of the application.

        // Exceptions can be filtered using self defined parser.
        myHandler.setExceptionParser(new AnalyticsExceptionParser());

        // Make myHandler the new default uncaught
        // exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
    }
}
