/*
 * Stand-in for the Google Analytics v3 service manager type (see GoogleAnalytics).
 */
package com.google.analytics.tracking.android;

public interface ServiceManager {

    void dispatchLocalHits();
}
