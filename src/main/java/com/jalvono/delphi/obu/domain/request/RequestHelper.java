package com.jalvono.delphi.obu.domain.request;

import android.os.Bundle;

/**
 * Tracks the requests sent to the request service and tells the listeners when each finishes.
 */
public interface RequestHelper {

	boolean isRequestInProgress(int requestId);

	void addOnRequestFinishedListener(OnRequestFinishedListener listener);

	void removeOnRequestFinishedListener(OnRequestFinishedListener listener);

	interface OnRequestFinishedListener {
		void onRequestFinished(int requestId, int statusCode, Bundle statusData);
	}
}
