package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.LiveTrackingStateUpdateRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 29: starts (enabled, for durationSeconds) or stops the live
 * tracking of a vehicle at the cloud, stores the state the cloud then holds (stopping ends the
 * polling of the vehicle) and returns it in the result.
 */
public class LiveTrackingUpdateStateProcessor implements Processor {

    private final LiveTrackingStateUpdateRestMethodFactory liveTrackingStateUpdateRestMethodFactory;
    private final LiveTrackingStateStore liveTrackingStateStore;

    @Inject
    public LiveTrackingUpdateStateProcessor(LiveTrackingStateUpdateRestMethodFactory liveTrackingStateUpdateRestMethodFactory,
                                            LiveTrackingStateStore liveTrackingStateStore) {
        this.liveTrackingStateUpdateRestMethodFactory = liveTrackingStateUpdateRestMethodFactory;
        this.liveTrackingStateStore = liveTrackingStateStore;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        LiveTrackingState requested = requestData.getParcelable(LiveTrackingStateStore.EXTRA_LIVE_TRACKING_STATE);

        RestMethodResult<LiveTrackingState> result = liveTrackingStateUpdateRestMethodFactory
                .create(userId, vehicleId, requested).execute();

        Bundle extra = LocationFailures.buildExtra(result);
        if (ProcessorResults.isSuccessful(result)) {
            LiveTrackingState state = result.getResource();
            if (state == null) {
                // Without a body the cloud did what was asked: the whole duration is left.
                state = new LiveTrackingState(requested.enabled, requested.durationSeconds);
                state.remainingSeconds = requested.enabled ? requested.durationSeconds : 0;
            }
            liveTrackingStateStore.save(vehicleId, state);
            extra.putParcelable(LiveTrackingStateStore.EXTRA_LIVE_TRACKING_STATE, state);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), extra);
    }
}
