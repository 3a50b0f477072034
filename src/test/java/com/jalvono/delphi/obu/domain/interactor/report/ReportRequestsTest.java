/*
 * Runs the one-time, recurring and third-party opt-in report requests for a signed-in user, one
 * after another. Each test checks the status code in every result bundle, then what ended up in
 * the cloud's collections or the local content tables. Later requests in a test depend on what
 * earlier ones left behind: a second recurring create clashes with the first, and only the
 * replacing call gets through.
 */
package com.jalvono.delphi.obu.domain.interactor.report;

import android.os.Bundle;

import com.jalvono.delphi.obu.cloud.Json;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.ReportConfigurationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserConfigurationContent;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.code;
import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The report requests against the cloud stand-in: driver1 (vehicle 3001, no recurring report)
 * and regular (vehicle 3002, a weekly report, opted in to the "ins-01" subscription).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportRequestsTest {

    /**
     * Assigned by each test, since the two tests sign in as different users; stopped after every
     * test.
     */
    private SignedInApp app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Every report goes to the same address. A null frequency makes it a one-time report, and a
     * frequency string makes it a recurring one.
     */
    private static ReportInfo report(String userId, String vehicleId, String frequency) {
        ReportInfo report = new ReportInfo();
        report.userId = userId;
        report.vehicleId = vehicleId;
        report.emailAddress = "dana.driver@example.test";
        report.frequency = frequency;
        return report;
    }

    @Test
    public void aOneTimeReportIsMailedAndABackwardsPeriodIsNotSent() throws Exception {
        app = new SignedInApp("driver1", "Drive#2024");
        ReportInfo june = report("1001", "3001", null);
        june.startDate = 1717200000000L;
        june.endDate = 1719792000000L;
        ReportInfo backwards = report("1001", "3001", null);
        // The same two instants with start and end swapped, so the end comes before the start.
        backwards.startDate = june.endDate;
        backwards.endDate = june.startDate;

        Bundle sent = app.run(app.requests.setOnetimeConfiguration(june));
        Bundle refused = app.run(app.requests.setOnetimeConfiguration(backwards));

        assertEquals(200, code(sent));
        assertEquals(400, code(refused));
        // Only the valid period reached the cloud: one report, and the first outbox entry is
        // addressed to the report's address.
        assertEquals(1, app.cloud().list("reports").size());
        assertEquals("dana.driver@example.test", Json.str(app.cloud().list("outbox").get(0), "to"));
    }

    @Test
    public void aRecurringReportIsCreatedThenReplacedAndReadBack() throws Exception {
        app = new SignedInApp("driver1", "Drive#2024");
        Bundle none = app.run(app.requests.getRecurringConfiguration("1001"));
        Bundle created = app.run(app.requests.setRecurringConfiguration(report("1001", "3001", "WEEKLY"), false));
        // Creating again without the replace flag clashes with 409; only the following call, with
        // the flag set to true, overwrites the weekly report.
        Bundle createdTwice = app.run(app.requests.setRecurringConfiguration(report("1001", "3001", "DAILY"), false));
        Bundle replaced = app.run(app.requests.setRecurringConfiguration(report("1001", "3001", "MONTHLY"), true));
        Bundle read = app.run(app.requests.getRecurringConfiguration("1001"));

        assertEquals(200, code(none));
        assertEquals(200, code(created));
        assertEquals(409, code(createdTwice));
        assertEquals(200, code(replaced));
        assertEquals(200, code(read));
        List<Map<String, String>> stored = rows(ReportConfigurationContent.CONTENT_URI, null);
        // A single local row holding the last frequency shows that the replace overwrote the
        // earlier report and the read stored it, rather than adding a second row.
        assertEquals(1, stored.size());
        assertEquals("MONTHLY", stored.get(0).get("frequency"));
        assertEquals("3001", stored.get(0).get("vehicleId"));
    }

    @Test
    public void thirdPartyOptInsAreReadAndChanged() throws Exception {
        app = new SignedInApp("regular", "Back#2024");
        Bundle read = app.run(app.requests.getThirdPartyReportOptIn("1002"));
        Bundle optedIn = app.run(app.requests.setThirdPartyReportOptIn("fleet-02", true));
        // An unknown subscription id is refused with 404 and stores nothing.
        Bundle unknown = app.run(app.requests.setThirdPartyReportOptIn("none-00", true));

        assertEquals(200, code(read));
        assertEquals(200, code(optedIn));
        assertEquals(404, code(unknown));
        List<Map<String, String>> stored = rows(UserConfigurationContent.CONTENT_URI, "userId = ?", "1002");
        // Both of user 1002's opt-ins are stored as the text "true". The assertion message is the
        // opt-in's name, so a failure tells which one.
        assertEquals(2, stored.size());
        for (Map<String, String> optIn : stored) {
            assertTrue(optIn.get("name"), "true".equals(optIn.get("value")));
        }
    }
}
