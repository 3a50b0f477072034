package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;

/**
 * Helpers shared by the location processors for reading a rest method's result.
 */
final class LocationRequestResults {

    private LocationRequestResults() {
    }

    /**
     * True for a 2xx status.
     */
    static boolean isSuccessful(RestMethodResult<?> result) {
        return result.getStatusCode() / 100 == 2;
    }

    /**
     * A bundle for the callback: empty on success, with the server error of a failed cloud call.
     */
    static Bundle buildExtra(RestMethodResult<?> result) {
        Bundle extra = new Bundle();
        if (!isSuccessful(result) && result instanceof DelphiRestMethodResult) {
            RequestHelperUtil.bundleServerError(extra, ((DelphiRestMethodResult<?>) result).getExtra());
        }
        return extra;
    }
}
