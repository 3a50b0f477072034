package com.jalvono.delphi.obu.ui;

import android.os.Bundle;

/**
 * Receives the results of the requests a screen tracks through its RequestManager.
 */
public interface ProcessOnRequestFinishedCallbacks {

	void processOnRequestSuccessfullyFinished(int requestID, int resultCode, Bundle resultData);

	void processOnRequestUnSuccessfullyFinished(int requestID, int resultCode, Bundle resultData);

	boolean isEnableProcessingCommonErrorTypes(int requestID);

	void onRequestSuccessful(int requestID, int resultCode, Bundle resultData);

	void onRequestFailed(int requestID, int resultCode, Bundle resultData);
}
