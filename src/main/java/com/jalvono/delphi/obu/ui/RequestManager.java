package com.jalvono.delphi.obu.ui;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;

import java.util.ArrayList;


/**
 * Listens for request results while its screen is in the foreground and hands each to the screen:
 * successful ones to onRequestSuccessful, the others to onRequestFailed. The ids of the results
 * handed on are kept, also across a recreation of the screen, so that a result is handed on once.
 * Each screen and each of its fragments has its own.
 */
public class RequestManager implements RequestHelper.OnRequestFinishedListener {

	private static final String FINISHED_REQUESTS = "com.jalvono.delphi.obu.finishedRequests";

	private final DelphiRequestHelper requestHelper;
	private final ArrayList<Integer> finishedRequests = new ArrayList<Integer>();
	private ProcessOnRequestFinishedCallbacks callbackObject;
	private Context context;

	@Inject
	public RequestManager(DelphiRequestHelper requestHelper) {
		this.requestHelper = requestHelper;
	}

	public void setCallbackObject(ProcessOnRequestFinishedCallbacks callbackObject) {
		this.callbackObject = callbackObject;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void retrieveAllRequestsFromBundle(Bundle bundle) {
		if (bundle != null && bundle.containsKey(FINISHED_REQUESTS)) {
			finishedRequests.addAll(bundle.getIntegerArrayList(FINISHED_REQUESTS));
		}
	}

	public void storeAllRequestsIntoBundle(Bundle bundle) {
		bundle.putIntegerArrayList(FINISHED_REQUESTS, finishedRequests);
	}

	public void reTrackAllRequests() {
		requestHelper.addOnRequestFinishedListener(this);
	}

	public void stopTrackingAllRequests() {
		requestHelper.removeOnRequestFinishedListener(this);
	}

	@Override
	public void onRequestFinished(int requestId, int statusCode, Bundle statusData) {
		if (callbackObject == null || finishedRequests.contains(requestId)) {
			return;
		}
		finishedRequests.add(requestId);
		if (RequestHelperUtil.isRequestSuccessful(statusData)) {
			callbackObject.processOnRequestSuccessfullyFinished(requestId, statusCode, statusData);
			callbackObject.onRequestSuccessful(requestId, statusCode, statusData);
		} else {
			callbackObject.processOnRequestUnSuccessfullyFinished(requestId, statusCode, statusData);
			callbackObject.onRequestFailed(requestId, statusCode, statusData);
		}
	}
}
