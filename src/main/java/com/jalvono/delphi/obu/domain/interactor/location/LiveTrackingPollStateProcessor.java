/*
 * Runs a blocking loop on the calling thread. Each round executes one state request, stores a
 * successful state and sleeps one interval before the next. LiveTrackingDbWriter brackets the
 * loop: start marks the vehicle with duration and start time, isPolling is read each round, and
 * stop in the finally clears the mark on every exit. The last good state survives later failed
 * rounds and is returned in the bundle. The status sent is that of the final call, or -1 if
 * interrupted.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.LiveTrackingDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.LiveTrackingStateGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 4: polls the live tracking state of a vehicle every
 * pollIntervalSeconds while the cloud tracks it, storing each position and the countdown, and
 * marks the vehicle as polled meanwhile. Polling ends when the cloud ends the tracking, when the
 * vehicle stops being marked as polled (the user stopped it), after maxFailedPolls failed polls
 * in a row or a refused session (403), or at the latest two intervals after durationSeconds.
 */
public class LiveTrackingPollStateProcessor implements Processor {

    private final LiveTrackingStateGetRestMethodFactory liveTrackingStateGetRestMethodFactory;
    private final LiveTrackingStateStore liveTrackingStateStore;
    private final LiveTrackingDbWriter liveTrackingDbWriter;

    @Inject
    public LiveTrackingPollStateProcessor(LiveTrackingStateGetRestMethodFactory liveTrackingStateGetRestMethodFactory,
                                          LiveTrackingStateStore liveTrackingStateStore,
                                          LiveTrackingDbWriter liveTrackingDbWriter) {
        this.liveTrackingStateGetRestMethodFactory = liveTrackingStateGetRestMethodFactory;
        this.liveTrackingStateStore = liveTrackingStateStore;
        this.liveTrackingDbWriter = liveTrackingDbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        int durationSeconds = requestData.getInt("com.jalvono.delphi.obu.extra.durationSeconds");
        // Interval and failure limit are clamped to at least 1. Missing keys (0) then give a 1 s
        // interval, and polling stops at the first failed poll.
        long intervalMs = Math.max(1, requestData.getInt("com.jalvono.delphi.obu.extra.pollIntervalSeconds")) * 1000L;
        int maxFailedPolls = Math.max(1, requestData.getInt("com.jalvono.delphi.obu.extra.maxFailedPolls"));

        long startTime = liveTrackingStateStore.now();
        // The deadline is the duration plus two intervals of grace. Example: 900 s at a 10 s
        // interval starting at t gives t + 920000 ms.
        long deadline = startTime + durationSeconds * 1000L + 2 * intervalMs;
        liveTrackingDbWriter.start(vehicleId, durationSeconds, startTime);

        RestMethodResult<LiveTrackingState> result;
        LiveTrackingState lastState = null;
        int failedPolls = 0;
        try {
            while (true) {
                result = liveTrackingStateGetRestMethodFactory.create(userId, vehicleId).execute();
                // A good poll resets the failure count, so only failures in a row end the loop.
                if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
                    failedPolls = 0;
                    lastState = result.getResource();
                    liveTrackingStateStore.save(vehicleId, lastState);
                    if (!LiveTrackingStateStore.isRunning(lastState)) {
                        break;
                    }
                } else if (result.getStatusCode() == 403 || ++failedPolls >= maxFailedPolls) {
                    break;
                }
                // Checked after each round, so a user stop ends polling within one interval. A
                // round at t + 915000 stops, since adding 10000 passes the 920000 deadline.
                if (!liveTrackingDbWriter.isPolling(vehicleId)
                        || liveTrackingStateStore.now() + intervalMs > deadline) {
                    break;
                }
                // The sleep holds this worker thread. An interrupt wakes it and lands in the catch
                // below.
                Thread.sleep(intervalMs);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again so code further up the same thread can still see the
            // interruption.
            Thread.currentThread().interrupt();
            result = new RestMethodResult<LiveTrackingState>(-1, "Live tracking polling was interrupted", null);
        } finally {
            // The finally runs on every exit, including the interrupt and any runtime exception
            // from the REST call, so the vehicle is never left marked as polled.
            liveTrackingDbWriter.stop(vehicleId);
        }

        // The error kind comes from this final result. After a break on a successful state that
        // stopped running, that is the good answer itself.
        Bundle extra = LocationFailures.buildExtra(result);
        if (lastState != null) {
            extra.putParcelable(LiveTrackingStateStore.EXTRA_LIVE_TRACKING_STATE, lastState);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), extra);
    }
}
