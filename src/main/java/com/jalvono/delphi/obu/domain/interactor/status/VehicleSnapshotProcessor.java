/*
 * Runs one vehicle snapshot request and tracks it in a snapshot request record. The record is set
 * to in progress first. When obuId is present, a toast is posted and a polling request of type
 * Snapshot runs. Unless the database reports the snapshot cancelled, a vehicle info fetch follows
 * and its status replaces the polling one. A finally block marks the record complete with the
 * final code and a user-facing message built from the outcome, and the same code and message go to
 * the caller's callback.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.SnapshotRequestContent;
import com.jalvono.delphi.obu.data.db.status.VehicleSnapshotDBWriter;
import com.jalvono.delphi.obu.domain.interactor.poll.PollingRequestProcessorProvider;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.RequestService;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;
import com.jalvono.delphi.obu.util.AppNameUtil;

/**
 * Domain level request processor that retrieves vehicle diagnostics information from the vehicle.
 *
 */
public class VehicleSnapshotProcessor implements Processor {
	private Context context;
	private PollingRequestProcessorProvider pollingRequestProcessorProvider;
	private VehicleInfoGetProcessProvider vehicleInfoGetProcessProvider;
	private VehicleSnapshotDBWriter vehicleSnapshotDBWriter;
	
	/**
	 * Set from the request at the start of process and read by getFinalErrorMsg and
	 * performVehicleInfoGetRequest, so those helpers depend on process having set them.
	 */
	private String vehicleId;
	private String userId;
	private String obuId;
    
	/**
	 * Guice-injectable constructor so that Guice will see to it that the dependencies will be injected well.
	 */
	@Inject
    public VehicleSnapshotProcessor( 
    	Context context, PollingRequestProcessorProvider pollingRequestProcessorProvider, 
    	VehicleInfoGetProcessProvider vehicleInfoGetProcessProvider, VehicleSnapshotDBWriter vehicleSnapshotDBWriter
    ) {
        this.context = context;
        this.pollingRequestProcessorProvider = pollingRequestProcessorProvider;
        this.vehicleInfoGetProcessProvider = vehicleInfoGetProcessProvider;
        this.vehicleSnapshotDBWriter = vehicleSnapshotDBWriter;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
    	// Stays -1 when neither the polling step nor the info step sets a code, for example when
    	// obuId is null and the snapshot is cancelled. getFinalErrorMsg then takes the non-200
    	// branch.
    	int requestStatusCode = -1;
    	String errorMsg = null;
    	boolean pollingProcessorComplete = false;
    	obuId = requestData.getString("com.jalvono.delphi.obu.extra.obuId");
    	vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
    	userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
    	boolean snapshotCancelled = false;
    	
    	int snapshotRequestId = requestData.getInt(RequestService.EXTRA_REQUEST_ID);
    	
    	// The request id from the RequestService extras ties both state writes to the same record:
    	// in progress here, and complete in the finally block.
    	vehicleSnapshotDBWriter.setSnapshotRequestState(vehicleId, snapshotRequestId, null, SnapshotRequestContent.STATE_IN_PROGRESS, 0, null);
    	    	
    	try {
	    	if (obuId != null) {
	    		showSnapshotInProgressToast();
	    	
		    	Bundle resultBundle = startPollingProcessor(requestData);
		    	if (!RequestHelperUtil.isRequestSuccessful(resultBundle)) {
		    		requestStatusCode = resultBundle.getInt("com.jalvono.android.extras.code");
		    		errorMsg = resultBundle.getString("com.jalvono.android.extras.message");
		    		// A 403 from polling cancels every snapshot marked in progress, not only this
		    		// one, before the cancellation check below.
		    		if (requestStatusCode == 403) {
		    			vehicleSnapshotDBWriter.cancelAllSnapshotsInProgress();
		    		}
		    	} else {
		    		pollingProcessorComplete = true;
		    	}
	    	}
			
	    	// If the database reports this vehicle's snapshot cancelled, the info fetch is skipped
	    	// and the polling code and message, if any, stand as the result.
	    	snapshotCancelled = vehicleSnapshotDBWriter.shouldCancelSnapshot(vehicleId);
	    	if (!snapshotCancelled) {
		    	Bundle finalResultBundle = performVehicleInfoGetRequest();
		    	requestStatusCode = finalResultBundle.getInt("com.jalvono.android.extras.code");
		    	errorMsg = finalResultBundle.getString("com.jalvono.android.extras.message");
	    	}
    	} finally {
    		// Runs even if a step throws, so the record is marked complete before the exception
    		// propagates. In that case the cleanup and callback below are skipped.
    		errorMsg = getFinalErrorMsg(requestStatusCode, errorMsg, pollingProcessorComplete);
    		vehicleSnapshotDBWriter.setSnapshotRequestState(vehicleId, snapshotRequestId, null, SnapshotRequestContent.STATE_COMPLETE, requestStatusCode, errorMsg);
    	}
    	
    	// After a cancellation, this vehicle's snapshot progress is cleared as well, once the
    	// record has been marked complete.
    	if (snapshotCancelled) {
    		vehicleSnapshotDBWriter.clearSnapshotProgress(vehicleId);
    	}
    	
    	return callback.send(requestStatusCode, errorMsg, null);
    }
    
    /**
     * Worked cases: code 200 after successful polling gives only the refresh-successful text. Code
     * 200 with no message, obuId set and polling unfinished gives the mobile-service error text.
     * Any other 200 case gives the message, or the not-connected text when there is none, then a
     * space and the refresh-dialog text. A non-200 code gives the message or the mobile-service
     * error text, with the refresh-dialog text appended only if polling succeeded.
     */
    private String getFinalErrorMsg(int requestResult, String errorMsg, boolean pollingProcessorComplete) {
    	// The info fetch gives "" when none of its requests failed: that is no message either.
    	errorMsg = TextUtils.isEmpty(errorMsg) ? null : errorMsg;
    	StringBuilder finalErrorMsg = new StringBuilder();

    	if (requestResult == 200) {
			if (pollingProcessorComplete) {
				finalErrorMsg.append(context.getString(R.string.obu__dialog_common_dataRefreshSuccessful));
			} else if ((errorMsg == null) && (obuId != null)) {
				errorMsg = context.getString(R.string.obu__error_mobileServiceErrorDescription);
				finalErrorMsg.append(errorMsg);
			} else {
	    		if (errorMsg == null) {
	    	    	errorMsg = AppNameUtil.replaceTenantServiceTitleToken(context, R.string.obu__dialog_common_vddNotConnectedToVehicle);
	    		}			
	    		finalErrorMsg.append(errorMsg)
	    				.append(" ")
	    				.append(context.getString(R.string.obu__dialog_common_vehicleRefreshDialog));
			}
    	} else {
    		if (errorMsg == null) {
    			errorMsg = context.getString(R.string.obu__error_mobileServiceErrorDescription);
    		}    		

    		if (pollingProcessorComplete) {
	    		finalErrorMsg.append(errorMsg)
	    			.append(" ")
	    			.append(context.getString(R.string.obu__dialog_common_vehicleRefreshDialog));    			
    		} else {
    			finalErrorMsg.append(errorMsg);
    		}
    	}
    	
    	return finalErrorMsg.toString();
    }
    
    private Bundle performVehicleInfoGetRequest() {
    	RequestProcessorCallback getVehicleInfoRequestCallBack = new ResultOnlyRequestProcessorCallback();
    	 		
    	Bundle getVehicleInfoRequestBundle = new Bundle();
    	// Precondition: userId and vehicleId must be decimal numbers, because null or other text
    	// makes Long.parseLong throw NumberFormatException.
    	getVehicleInfoRequestBundle.putLong("com.jalvono.delphi.obu.extra.userId", Long.parseLong(userId));
    	getVehicleInfoRequestBundle.putLong("com.jalvono.delphi.obu.extra.vehicleId", Long.parseLong(vehicleId));
    	
    	Processor vehicleInfoGetProcessor = vehicleInfoGetProcessProvider.get();
    	
    	return vehicleInfoGetProcessor.process(getVehicleInfoRequestBundle, getVehicleInfoRequestCallBack);
    }

    private void showSnapshotInProgressToast() {
		// Posting to a Handler on the main looper lets the toast be shown whatever thread process
		// runs on.
		Handler h = new Handler(context.getMainLooper());
		
		h.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, R.string.obu__dialog_dashboard_health_refreshInProgressTitle,
			               Toast.LENGTH_SHORT).show();	
			}
		});
		
	}

	private Bundle startPollingProcessor(Bundle requestData) {
    	RequestProcessorCallback pollingRequestCallBack = new ResultOnlyRequestProcessorCallback();
    	 		
    	Bundle pollingRequestBundle = new Bundle();
    	// Both ids are copied from the incoming request as strings.
    	pollingRequestBundle.putString("com.jalvono.delphi.obu.extra.userId", requestData.getString("com.jalvono.delphi.obu.extra.userId"));
    	pollingRequestBundle.putString("com.jalvono.delphi.obu.extra.vehicleId", requestData.getString("com.jalvono.delphi.obu.extra.vehicleId"));
    	pollingRequestBundle.putString("com.jalvono.delphi.obu.extra.requests.requestType", "Snapshot");
    	
    	Processor pollingRequestProcessor = pollingRequestProcessorProvider.get();
    	
		return pollingRequestProcessor.process(pollingRequestBundle, pollingRequestCallBack);
	}
        
}
