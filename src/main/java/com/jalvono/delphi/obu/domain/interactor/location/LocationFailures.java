package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;

/**
 * Builds the callback bundle of the location processors. A failed request also carries the error
 * kind the location screens read when there is no message: -2 when the cloud could not be
 * reached, -1 otherwise.
 */
final class LocationFailures {

    static final String EXTRA_ERROR = "com.jalvono.android.extras.error";
    static final int ERROR_GENERIC = -1;
    static final int ERROR_CONNECTION_FAILED = -2;

    private LocationFailures() {
    }

    static Bundle buildExtra(RestMethodResult<?> result) {
        Bundle extra = ProcessorResults.buildExtra(result);
        if (!ProcessorResults.isSuccessful(result)) {
            bundleError(extra, result.getStatusCode());
        }
        return extra;
    }

    /**
     * Puts the error kind of a failed status: a status of 0 or below means no answer came back.
     */
    static Bundle bundleError(Bundle extra, int statusCode) {
        extra.putInt(EXTRA_ERROR, statusCode <= 0 ? ERROR_CONNECTION_FAILED : ERROR_GENERIC);
        return extra;
    }
}
