package com.jalvono.delphi.obu.domain.interactor.monitor;

import android.app.Activity;

import com.google.inject.Singleton;

import roboguice.util.Ln;

/**
 * Counts the app's living and started activities, so it is known whether the app is in use and
 * in the foreground.
 */
@Singleton
public class ActivityCountMonitor {

	private int createdCount;
	private int startedCount;

	public synchronized void onActivityCreated(Activity activity) {
		createdCount++;
		Ln.v("%s created, %d living", activity.getClass().getSimpleName(), createdCount);
	}

	public synchronized void onActivityDestroyed(Activity activity) {
		createdCount--;
		Ln.v("%s destroyed, %d living", activity.getClass().getSimpleName(), createdCount);
	}

	public synchronized void onActivityStarted(Activity activity) {
		startedCount++;
		Ln.v("%s started, %d in the foreground", activity.getClass().getSimpleName(), startedCount);
	}

	public synchronized void onActivityStopped(Activity activity) {
		startedCount--;
		Ln.v("%s stopped, %d in the foreground", activity.getClass().getSimpleName(), startedCount);
	}
}
