package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;

/**
 * Builds the extra bundle the status, alert and trip processors report a cloud call with: empty
 * after a 200, holding the call's server error otherwise (when the call reached the cloud).
 */
public final class ServerErrorExtras {

    private ServerErrorExtras() {
    }

    public static Bundle of(RestMethodResult<?> result) {
        Bundle extra = new Bundle();
        if (result.getStatusCode() != 200 && result instanceof DelphiRestMethodResult) {
            RequestHelperUtil.bundleServerError(extra, ((DelphiRestMethodResult<?>) result).getServerError());
        }
        return extra;
    }
}
