package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.jalvono.delphi.obu.domain.interactor.poll.PollingRequestProcessorProvider;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

/**
 * Request processor for worker type 40: has the vehicle's OBU scan the vehicle for trouble codes
 * (a "ScanDTC" vehicle request, polled until done), then fetches and stores the codes the cloud
 * then holds. A failed scan is reported as it failed, and no codes are fetched.
 */
public class ScanDTCProcessor implements Processor {

    private final PollingRequestProcessorProvider pollingRequestProcessorProvider;
    private final Provider<DTCGetProcessor> dtcGetProcessorProvider;

    @Inject
    public ScanDTCProcessor(PollingRequestProcessorProvider pollingRequestProcessorProvider,
                            Provider<DTCGetProcessor> dtcGetProcessorProvider) {
        this.pollingRequestProcessorProvider = pollingRequestProcessorProvider;
        this.dtcGetProcessorProvider = dtcGetProcessorProvider;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");

        Bundle pollingRequest = new Bundle();
        pollingRequest.putString("com.jalvono.delphi.obu.extra.userId", userId);
        pollingRequest.putString("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
        pollingRequest.putString("com.jalvono.delphi.obu.extra.requests.requestType", "ScanDTC");
        Bundle result = pollingRequestProcessorProvider.get().process(pollingRequest, new ResultOnlyRequestProcessorCallback());

        if (RequestHelperUtil.isRequestSuccessful(result)) {
            // The codes processor reads its ids as longs; parseLong throws on a non-numeric id.
            Bundle dtcRequest = new Bundle();
            dtcRequest.putLong("com.jalvono.delphi.obu.extra.userId", Long.parseLong(userId));
            dtcRequest.putLong("com.jalvono.delphi.obu.extra.vehicleId", Long.parseLong(vehicleId));
            result = dtcGetProcessorProvider.get().process(dtcRequest, new ResultOnlyRequestProcessorCallback());
        }
        return callback.send(RequestHelperUtil.getStatusCode(result), RequestHelperUtil.getStatusMsg(result),
                serverErrorOf(result));
    }

    private static Bundle serverErrorOf(Bundle result) {
        Bundle extra = new Bundle();
        if (RequestHelperUtil.getServerError(result) != null) {
            RequestHelperUtil.bundleServerError(extra, RequestHelperUtil.getServerError(result));
        }
        return extra;
    }
}
