package com.jalvono.delphi.obu.util.analytics;

import com.google.analytics.tracking.android.ExceptionParser;

/**
 * Describes an uncaught exception for analytics by its thread, its root cause and where that was
 * thrown.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StackTraceElement[] trace = cause.getStackTrace();
        String where = trace.length > 0 ? trace[0].toString() : "unknown";
        return "Thread: " + threadName + ", Exception: " + cause + " at " + where;
    }
}
