package com.jalvono.delphi.obu.domain.interactor.poll;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.VehicleRequestCreateRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.VehicleRequestGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.VehicleRequest;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import roboguice.util.Ln;

/**
 * Request processor for worker type 41, run nested by the snapshot and DTC scan processors: has
 * the cloud pass a request of the given type ("Snapshot", "ScanDTC") to the vehicle's OBU, then
 * polls the request until the OBU has answered. Reports 200 when the request completed, the
 * cloud's status and error when it was refused or failed, and 408 when it was still pending
 * after the configured number of polls.
 */
public class PollingRequestProcessor implements Processor {

    static final int TIMEOUT_STATUS_CODE = 408;

    private final Context context;
    private final VehicleRequestCreateRestMethodFactory vehicleRequestCreateRestMethodFactory;
    private final VehicleRequestGetRestMethodFactory vehicleRequestGetRestMethodFactory;
    private final long pollIntervalMillis;
    private final int maxPolls;

    @Inject
    public PollingRequestProcessor(Context context,
                                   VehicleRequestCreateRestMethodFactory vehicleRequestCreateRestMethodFactory,
                                   VehicleRequestGetRestMethodFactory vehicleRequestGetRestMethodFactory,
                                   @Named("vehicleRequest.poll.intervalMillis") String pollIntervalMillis,
                                   @Named("vehicleRequest.poll.maxAttempts") String maxPolls) {
        this.context = context;
        this.vehicleRequestCreateRestMethodFactory = vehicleRequestCreateRestMethodFactory;
        this.vehicleRequestGetRestMethodFactory = vehicleRequestGetRestMethodFactory;
        this.pollIntervalMillis = Long.parseLong(pollIntervalMillis.trim());
        this.maxPolls = Integer.parseInt(maxPolls.trim());
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        String requestType = requestData.getString("com.jalvono.delphi.obu.extra.requests.requestType");

        RestMethodResult<VehicleRequest> result = vehicleRequestCreateRestMethodFactory
                .create(userId, vehicleId, requestType).execute();
        if (result.getStatusCode() != 200 || result.getResource() == null) {
            return sendFailure(callback, result);
        }

        String requestId = String.valueOf(result.getResource().requestId);
        VehicleRequest vehicleRequest = result.getResource();
        // The request may already be complete when created; otherwise it is polled, waiting the
        // interval before each poll.
        for (int poll = 0; !vehicleRequest.isComplete() && poll < maxPolls; poll++) {
            SystemClock.sleep(pollIntervalMillis);
            result = vehicleRequestGetRestMethodFactory.create(userId, vehicleId, requestId).execute();
            if (result.getStatusCode() != 200 || result.getResource() == null) {
                return sendFailure(callback, result);
            }
            vehicleRequest = result.getResource();
        }

        if (!vehicleRequest.isComplete()) {
            Ln.d("%s request %s of vehicle %s still pending after %d polls", requestType, requestId, vehicleId, maxPolls);
            return callback.send(TIMEOUT_STATUS_CODE, context.getString(R.string.obu__error_vehicleRequestTimeout), null);
        }
        return callback.send(200, result.getStatusMsg(), null);
    }

    /**
     * A refused or failed request: its status and message, with the cloud's server error when
     * the cloud answered.
     */
    private Bundle sendFailure(RequestProcessorCallback callback, RestMethodResult<VehicleRequest> result) {
        Bundle extra = new Bundle();
        if (result instanceof DelphiRestMethodResult) {
            RequestHelperUtil.bundleServerError(extra, ((DelphiRestMethodResult<VehicleRequest>) result).getServerError());
        }
        // A 200 without a request in it is not a success either.
        int statusCode = result.getStatusCode() == 200 ? -1 : result.getStatusCode();
        return callback.send(statusCode, result.getStatusMsg(), extra);
    }
}
