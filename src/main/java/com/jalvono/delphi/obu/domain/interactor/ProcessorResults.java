package com.jalvono.delphi.obu.domain.interactor;

import android.os.Bundle;

import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;

/**
 * Reads a rest method's result for a request processor: whether it succeeded, and the extra
 * bundle its callback carries.
 */
public final class ProcessorResults {

    private ProcessorResults() {
    }

    /** True for a 2xx status with no parse failure. */
    public static boolean isSuccessful(RestMethodResult<?> result) {
        return result.getStatusCode() / 100 == 2;
    }

    /**
     * The extra bundle of the callback: empty on success, holding the server error of a failed
     * cloud call (the Error-Code header the cloud sent) otherwise.
     */
    public static Bundle buildExtra(RestMethodResult<?> result) {
        Bundle extra = new Bundle();
        if (!isSuccessful(result) && result instanceof DelphiRestMethodResult
                && ((DelphiRestMethodResult<?>) result).getServerError() != null) {
            RequestHelperUtil.bundleServerError(extra, ((DelphiRestMethodResult<?>) result).getServerError());
        }
        return extra;
    }
}
