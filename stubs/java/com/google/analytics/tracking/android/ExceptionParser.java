/*
 * Stand-in for the Google Analytics v3 exception parser type (see GoogleAnalytics).
 */
package com.google.analytics.tracking.android;

public interface ExceptionParser {

    String getDescription(String threadName, Throwable throwable);
}
