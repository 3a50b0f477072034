/*
 * Reads the user and vehicle ids as strings and executes one state request through the REST
 * factory. A successful answer with a body goes two ways: LiveTrackingStateStore persists it, and
 * the same object is added to the result bundle under the store's state key. Persisting it writes
 * the position, then either refreshes the countdown or ends polling. A failed call stores nothing
 * and sends back only the error extra, with the REST call's own status and message.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.LiveTrackingStateGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 27: asks the cloud whether the live tracking of a vehicle
 * runs, stores what it answers (position, countdown, or the end of polling) and returns the state
 * in the result.
 */
public class LiveTrackingGetStateProcessor implements Processor {

    private final LiveTrackingStateGetRestMethodFactory liveTrackingStateGetRestMethodFactory;
    private final LiveTrackingStateStore liveTrackingStateStore;

    @Inject
    public LiveTrackingGetStateProcessor(LiveTrackingStateGetRestMethodFactory liveTrackingStateGetRestMethodFactory,
                                         LiveTrackingStateStore liveTrackingStateStore) {
        this.liveTrackingStateGetRestMethodFactory = liveTrackingStateGetRestMethodFactory;
        this.liveTrackingStateStore = liveTrackingStateStore;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");

        RestMethodResult<LiveTrackingState> result = liveTrackingStateGetRestMethodFactory.create(userId, vehicleId).execute();

        // The extra is built before the success check, so a failed call still carries its error
        // kind. On success the state is added to this same bundle.
        Bundle extra = LocationFailures.buildExtra(result);
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            // Saving a state that no longer runs calls stop on the live tracking row. A get can
            // therefore end a poll loop that another request is running for the same vehicle.
            liveTrackingStateStore.save(vehicleId, result.getResource());
            extra.putParcelable(LiveTrackingStateStore.EXTRA_LIVE_TRACKING_STATE, result.getResource());
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), extra);
    }
}
