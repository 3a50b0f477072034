/*
 * Stand-in for the Google Analytics v3 service manager (see GoogleAnalytics): hits are only logged, so
 * dispatching has nothing to send.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager implements ServiceManager {

    private static final GAServiceManager INSTANCE = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void dispatchLocalHits() {
        // the stand-in's trackers only log their hits
    }
}
