/*
 * Runs each start intent on a fixed pool of worker threads whose size the constructor sets, counts
 * the intents not yet finished, and calls stopSelf when that count falls to zero. Subclasses
 * supply the thread factory and the work itself through onHandleIntent. onCreate must build the
 * pool before onStartCommand can queue anything. Each intent carries its request id and a
 * ResultReceiver, which sendFailure uses to report a failed request.
 */
package com.jalvono.delphi.obu.domain.request;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An IntentService that handles up to a given number of intents at once on its own threads, and
 * stops itself when the last one is done.
 */
public abstract class RequestService extends Service {

	public static final String EXTRA_WORKER_TYPE = "com.jalvono.data.request.extras.workerType";
	public static final String EXTRA_REQUEST_ID = "com.jalvono.data.request.extras.requestId";
	public static final String EXTRA_RESULT_RECEIVER = "com.jalvono.data.request.extras.resultReceiver";

	private final int threadCount;
	private ExecutorService executor;
	/**
	 * Guarded by the service's own monitor; the main thread raises it before queueing, and the
	 * worker lowers it.
	 */
	private int pending;

	protected RequestService(int threadCount) {
		this.threadCount = threadCount;
	}

	public static int getRequestId(Intent intent) {
		// Gives -1 when the intent carries no request id.
		return intent.getIntExtra(EXTRA_REQUEST_ID, -1);
	}

	public static ResultReceiver getResultReceiver(Intent intent) {
		return intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newFixedThreadPool(threadCount, getThreadFactory());
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		synchronized (this) {
			pending++;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					onHandleIntent(intent);
				} finally {
					synchronized (RequestService.this) {
						if (--pending == 0) {
							stopSelf();
						}
					}
				}
			}
		});
		// The system does not recreate the service to redeliver intents lost when its process is
		// killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Sends a failed result (code -1) to the intent's receiver.
	 */
	protected void sendFailure(Intent intent, Bundle resultBundle) {
		RequestHelperUtil.bundleRequestId(resultBundle, getRequestId(intent));
		RequestHelperUtil.bundleOriginalIntent(resultBundle, intent);
		RequestHelperUtil.bundleRequestSuccessful(resultBundle, false);
		ResultReceiver receiver = getResultReceiver(intent);
		if (receiver != null) {
			// The code is -1 for every failure; the cause travels only in the bundle.
			receiver.send(-1, resultBundle);
		}
	}

	protected abstract ThreadFactory getThreadFactory();

	protected abstract void onHandleIntent(Intent intent);
}
