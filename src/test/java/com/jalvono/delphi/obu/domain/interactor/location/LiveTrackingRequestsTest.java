/*
 * Tests live tracking of user 1001's vehicle 3001 and the latest-location request. A state update
 * goes to the cloud and its result comes back as a LiveTrackingState parcelable under STATE.
 * Polling, run either through startLiveTracking or a directly injected
 * LiveTrackingPollStateProcessor, sets the tracking row's polling flag while it runs and clears it
 * when the cloud reports tracking off, when it gives up after failed polls, or when it is stopped.
 * One test runs the poller on its own thread inside a RoboGuice context scope and stops tracking
 * from the test thread.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.LiveTrackingContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleLocationContent;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import roboguice.inject.ContextScope;

import static com.jalvono.delphi.obu.domain.interactor.location.SignedInDevice.code;
import static com.jalvono.delphi.obu.domain.interactor.location.SignedInDevice.message;
import static com.jalvono.delphi.obu.domain.interactor.location.SignedInDevice.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Live tracking of driver1's vehicle 3001 (latest seeded position 42.332, -83.047, heading 180,
 * speed 12.5) and the latest-location request, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingRequestsTest {

    /**
     * Extra key under which result Bundles carry the LiveTrackingState.
     */
    private static final String STATE = "com.jalvono.delphi.obu.extra.liveTrackingState";

    private SignedInDevice app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInDevice("driver1", "Drive#2024");
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Both helpers assert exactly one row for the vehicle, so a duplicate row fails any test that
     * reads through them.
     */
    private static Map<String, String> trackingRow() {
        List<Map<String, String>> rows = rows(LiveTrackingContent.CONTENT_URI, "vehicleId = ?", "3001");
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static Map<String, String> locationRow() {
        List<Map<String, String>> rows = rows(VehicleLocationContent.CONTENT_URI, "vehicleId = ?", "3001");
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void startedTrackingIsPolledUntilTheCloudEndsIt() {
        // Tracking is enabled for 2 seconds, and the stored durationSeconds is "2".
        Bundle started = app.run(app.requests.updateLiveTrackingState(1001, 3001, new LiveTrackingState(true, 2)));
        assertEquals(200, code(started));
        LiveTrackingState state = started.getParcelable(STATE);
        assertTrue(state.enabled);
        assertEquals(2, state.remainingSeconds);
        assertEquals("2", trackingRow().get("durationSeconds"));

        // The arguments match the extras set by hand in the next test: duration 2 s, poll every 1
        // s, give up after 3 failed polls. Because tracking lasts only 2 s, polling ends when the
        // cloud reports it disabled, and the last position is stored.
        Bundle polled = app.run(app.requests.startLiveTracking(1001, 3001, 2, 1, 3));

        assertEquals(200, code(polled));
        assertFalse(((LiveTrackingState) polled.getParcelable(STATE)).enabled);
        assertEquals("0", trackingRow().get("polling"));
        assertEquals(42.332, Double.parseDouble(locationRow().get("latitude")), 1e-9);
        assertEquals(180.0, Double.parseDouble(locationRow().get("heading")), 1e-9);
    }

    @Test
    public void stopEndsTrackingAtTheCloudAndThePolling() throws Exception {
        // 600 seconds keeps tracking from ending by itself while the test runs.
        app.run(app.requests.updateLiveTrackingState(1001, 3001, new LiveTrackingState(true, 600)));
        final Bundle poll = new Bundle();
        poll.putString("com.jalvono.delphi.obu.extra.userId", "1001");
        poll.putString("com.jalvono.delphi.obu.extra.vehicleId", "3001");
        poll.putInt("com.jalvono.delphi.obu.extra.durationSeconds", 600);
        poll.putInt("com.jalvono.delphi.obu.extra.pollIntervalSeconds", 1);
        poll.putInt("com.jalvono.delphi.obu.extra.maxFailedPolls", 3);
        // The processor and scope are injected on the test thread and then used on the polling
        // thread.
        final LiveTrackingPollStateProcessor poller = app.device.inject(LiveTrackingPollStateProcessor.class);
        final ContextScope scope = app.device.inject(ContextScope.class);
        final AtomicReference<Bundle> polled = new AtomicReference<Bundle>();
        final AtomicReference<Throwable> failed = new AtomicReference<Throwable>();
        Thread polling = new Thread(new Runnable() {
            @Override
            public void run() {
                // As the request service runs it: in the context scope of a context.
                scope.enter(RuntimeEnvironment.getApplication());
                try {
                    // Any exception is kept in failed, so the test thread can check it rather than
                    // lose it on the other thread.
                    polled.set(poller.process(poll, new ResultOnlyRequestProcessorCallback()));
                } catch (Throwable e) {
                    failed.set(e);
                } finally {
                    scope.exit(RuntimeEnvironment.getApplication());
                }
            }
        });
        polling.start();
        // The test waits up to 10 s, checking every 20 ms, until polling shows "1" or the poller
        // has failed.
        long end = System.currentTimeMillis() + 10000;
        while (!"1".equals(trackingRow().get("polling")) && failed.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(null, failed.get());
        assertEquals("1", trackingRow().get("polling"));

        // Stopping tracking from the test thread while the poller runs; the poller then gets up to
        // 10 s to finish.
        Bundle stopped = app.run(app.requests.updateLiveTrackingState(1001, 3001, new LiveTrackingState(false, 0)));
        polling.join(10000);

        assertEquals(200, code(stopped));
        JsonObject atCloud = app.device.cloud.store().find("liveTracking", "vehicleID", 3001);
        assertFalse(atCloud.get("enabled").getAsBoolean());
        // The thread ended by itself after the stop, returned 200 and cleared the polling flag.
        assertFalse(polling.isAlive());
        assertEquals(200, code(polled.get()));
        assertEquals("0", trackingRow().get("polling"));
    }

    @Test
    public void pollingGivesUpAfterTheFailedPollsInARow() {
        // The cloud is stopped before polling starts, so every poll fails. With maxFailedPolls 2,
        // polling gives up after two failures in a row.
        app.device.cloud.stop();

        Bundle polled = app.run(app.requests.startLiveTracking(1001, 3001, 60, 1, 2));

        assertTrue(code(polled) <= 0);
        assertEquals(-2, polled.getInt("com.jalvono.android.extras.error"));
        assertEquals("0", trackingRow().get("polling"));
    }

    @Test
    public void stateOfRunningTrackingSetsTheCountdown() {
        app.run(app.requests.updateLiveTrackingState(1001, 3001, new LiveTrackingState(true, 900)));
        // Started at the cloud five minutes ago.
        JsonObject atCloud = app.device.cloud.store().find("liveTracking", "vehicleID", 3001);
        // 300000 ms is five minutes. With 900 s of tracking, that leaves about 600 s, checked
        // within 1 second.
        long startedAt = System.currentTimeMillis() - 300000L;
        atCloud.addProperty("startTime", startedAt);

        Bundle result = app.run(app.requests.getLiveTrackingState(1001, 3001));

        assertEquals(200, code(result));
        assertEquals(600, ((LiveTrackingState) result.getParcelable(STATE)).remainingSeconds, 1);
        // startTime is stored in epoch milliseconds and checked within 3000 ms.
        assertEquals(startedAt, Long.parseLong(trackingRow().get("startTime")), 3000);
        // Reading the state does not start polling.
        assertEquals("0", trackingRow().get("polling"));
    }

    @Test
    public void theCloudRefusesTooLongATracking() {
        // 7200 seconds is refused with the e30004 message, and nothing is stored locally.
        Bundle result = app.run(app.requests.updateLiveTrackingState(1001, 3001, new LiveTrackingState(true, 7200)));

        assertEquals(400, code(result));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.obu__error_e30004), message(result));
        assertTrue(rows(LiveTrackingContent.CONTENT_URI, null).isEmpty());
    }

    @Test
    public void latestLocationIsStoredForTheVehicleAsked() {
        Bundle result = app.run(app.requests.getLatestVehicleLocation(1001, 3001, 5001));
        // Asking for the same vehicle through OBU 5002 gives 404, while locationRow still finds
        // exactly the one row the 5001 request stored.
        Bundle otherObu = app.run(app.requests.getLatestVehicleLocation(1001, 3001, 5002));

        assertEquals(200, code(result));
        assertEquals(-83.047, Double.parseDouble(locationRow().get("longitude")), 1e-9);
        // dateObserved is stored as epoch milliseconds in text form.
        assertEquals("1718000600000", locationRow().get("dateObserved"));
        assertEquals(404, code(otherObu));
    }
}
