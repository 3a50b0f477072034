package com.jalvono.delphi.obu.domain.interactor.monitor;

import android.app.Activity;

import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import roboguice.util.Ln;

/**
 * Counts the app's living and started activities and tells its listeners each time the number of
 * started ones changes, so they know whether the app is in the foreground.
 */
@Singleton
public class ActivityCountMonitor {

	private final List<OnStartStopActivityCountChangedListener> listeners = new CopyOnWriteArrayList<OnStartStopActivityCountChangedListener>();
	private int createdCount;
	private int startedCount;

	public void addOnStartStopActivityCountListener(OnStartStopActivityCountChangedListener listener) {
		listeners.add(listener);
	}

	public synchronized void onActivityCreated(Activity activity) {
		createdCount++;
		Ln.v("%s created, %d living", activity.getClass().getSimpleName(), createdCount);
	}

	public synchronized void onActivityDestroyed(Activity activity) {
		createdCount--;
		Ln.v("%s destroyed, %d living", activity.getClass().getSimpleName(), createdCount);
	}

	public void onActivityStarted(Activity activity) {
		notifyStartedCount(+1);
	}

	public void onActivityStopped(Activity activity) {
		notifyStartedCount(-1);
	}

	private void notifyStartedCount(int change) {
		int count;
		synchronized (this) {
			startedCount += change;
			count = startedCount;
		}
		for (OnStartStopActivityCountChangedListener listener : listeners) {
			listener.onStartStopActivityCountChanged(count);
		}
	}

	/**
	 * Hears the number of started activities each time it changes.
	 */
	public interface OnStartStopActivityCountChangedListener {
		void onStartStopActivityCountChanged(int startedActivityCount);
	}
}
