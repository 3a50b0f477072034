/*
 * Routes Ln output through android.util.Log, using the tag from a statically injected
 * DelphiLogConfig. Until that static field is injected, println falls back to the base printer.
 * When the configured level is DEBUG (3) or lower, such as VERBOSE (2), each message is prefixed
 * with the thread name and the caller's file and line.
 */
package com.jalvono.delphi.obu.util.log;

import android.util.Log;

import com.google.inject.Inject;

import roboguice.util.Ln;

public class DelphiPrinter extends Ln.Print {

    @Inject
    private static  DelphiLogConfig config;

    @Override
    public int println(int priority, String msg) {
        if (config == null) {
            return super.println(priority, msg);
        }
        return Log.println(priority, config.getLogTag(), processMessage(msg));
    }

    @Override
    protected String processMessage(String msg) {
        String message = msg;
        if (config != null && config.getLoggingLevel() <= Log.DEBUG) {
            // Calculate the correct stack level to get the trace information we want
            StackTraceElement trace = Thread.currentThread().getStackTrace()[5];
            // Index 5 counts the frames between the logging call site and here, so adding or
            // removing a wrapper call changes which frame is reported.
            message =  String.format("[%s] %s:%s ==> %s",
                Thread.currentThread().getName(),
                trace.getFileName(),
                trace.getLineNumber(),
                msg);
        } else {
            message = super.processMessage(msg);
        }
        return message;
    }

}
