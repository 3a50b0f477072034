/*
 * Drives the vehicle health screen through the SignedInDriver rule, which opens screens for a
 * signed-in user and gives access to the cloud store and the device. Tests open the screen, click
 * menu items and press dialog buttons found by fragment tag. They then check the code list,
 * toasts, dialogs and the store. The list's first row is a header, so n codes give n + 1 adapter
 * items. Failures are set up by editing the store before opening: an OBU marked offline, or a
 * vehicle without a connected device ID.
 */
package com.jalvono.delphi.obu.ui.status.health;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestService;
import com.jalvono.delphi.obu.ui.SignedInDriver;
import com.jalvono.delphi.obu.util.AppNameUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.jalvono.delphi.obu.ui.SignedInDriver.dialog;
import static com.jalvono.delphi.obu.ui.SignedInDriver.row;
import static com.jalvono.delphi.obu.ui.SignedInDriver.string;
import static com.jalvono.delphi.obu.ui.SignedInDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vehicle health screen as driver1 opens it from the dashboard: the vehicle's trouble codes,
 * scanning the vehicle for codes, clearing them, and the failures.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleHealthScreenTest {

    /**
     * As a JUnit rule the driver is set up and torn down around each test.
     */
    @Rule
    public final SignedInDriver driver = new SignedInDriver();

    private FragmentActivity screen;
    private ListView list;

    /** Opens the screen and waits for its list of n codes (after the header row). */
    private void openWith(final int n) throws Exception {
        screen = driver.open("health");
        list = (ListView) screen.findViewById(R.id.lv_health_codes);
        // Waits until the adapter holds the header plus n codes, e.g. 3 items for 2 codes.
        driver.until(() -> list.getAdapter().getCount() == n + 1);
    }

    private void menu(int item) {
        shadowOf(screen).clickMenuItem(item);
        // Idles the main looper so that work posted by the click, such as dialogs or toasts, runs
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsTheVehiclesCodesWithTitleCodeDateAndTime() throws Exception {
        openWith(2);

        // Row 1 is the first code under the header.
        View newest = row(list, 1);
        assertEquals("Cylinder 1 Misfire", text(newest, R.id.tv_title));
        assertEquals("P0301", text(newest, R.id.tv_code));
        assertFalse(text(newest, R.id.tv_date).isEmpty());
        assertFalse(text(newest, R.id.tv_time).isEmpty());
        assertEquals("P0420", text(row(list, 2), R.id.tv_code));
    }

    @Test
    public void scanWaitsForTheSnapshotThenWarnsAndListsWhatTheVehicleReports() throws Exception {
        openWith(2);
        // Starts a snapshot and asks for a scan straight away; while the snapshot runs, the scan
        // is refused with a toast.
        menu(R.id.action_vehicle_health_snapshot);
        menu(R.id.action_vehicle_health_scan_dtc);
        assertEquals(string(R.string.snapshot_in_progress), ShadowToast.getTextOfLatestToast());
        driver.device.runUntilIdle();
        // Once the snapshot has finished, its date shows on the screen.
        assertFalse(text(screen.getWindow().getDecorView(), R.id.date).isEmpty());

        menu(R.id.action_vehicle_health_scan_dtc);
        // The scan first needs confirmation in its warning dialog.
        driver.press(screen, "scanVehicleDTCsWarningDialog", DialogInterface.BUTTON_POSITIVE);

        // Four items: the header plus three codes, with the scanned code first.
        driver.until(() -> list.getAdapter().getCount() == 4);
        assertEquals("System Too Lean", text(row(list, 1), R.id.tv_title));
    }

    @Test
    public void clearingFromTheDisplayEmptiesTheListAndFailuresAreShownUnlessSilent() throws Exception {
        // The OBU does not answer, so clearing in the vehicle fails.
        driver.store().find("obus", "obuID", "5001").addProperty("online", false);
        openWith(2);
        menu(R.id.action_vehicle_health_clear_dtc);
        // The positive choice leads to a second warning dialog before clearing.
        driver.press(screen, "clearDTChooserDialog", DialogInterface.BUTTON_POSITIVE);
        driver.press(screen, "ClearVehicleDTCsWarningDialog", DialogInterface.BUTTON_POSITIVE);
        // The offline OBU ends the clear in an error dialog, and the store still holds both codes
        // of vehicle 3001.
        assertTrue(dialog(screen, "ERROR_DIALOG").isShowing());
        assertEquals(2, driver.store().where("dtcs", "vehicleID", 3001).size());
        dialog(screen, "ERROR_DIALOG").dismiss();

        // A failure the service reports as -2 closes the progress without a message.
        menu(R.id.action_vehicle_health_clear_dtc);
        // The neutral button is clicked directly, and the test answers the started request itself
        // instead of letting the service run.
        dialog(screen, "clearDTChooserDialog").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the service intent that the click started, to reply on its result receiver.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Bundle result = new Bundle();
        // The reply carries the request's id and an unsuccessful flag, and is sent with result
        // code -2.
        RequestHelperUtil.bundleRequestId(result, RequestService.getRequestId(request));
        RequestHelperUtil.bundleRequestSuccessful(result, false);
        ((ResultReceiver) request.getParcelableExtra(RequestService.EXTRA_RESULT_RECEIVER)).send(-2, result);
        shadowOf(Looper.getMainLooper()).idle();
        // No error dialog follows a -2 result.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ERROR_DIALOG"));

        menu(R.id.action_vehicle_health_clear_dtc);
        // Neutral clears from the display: a message view appears and the store marks P0301 as
        // cleared.
        driver.press(screen, "clearDTChooserDialog", DialogInterface.BUTTON_NEUTRAL);
        driver.until(() -> screen.findViewById(R.id.message).isShown());
        assertTrue(driver.store().find("dtcs", "code", "P0301").get("cleared").getAsBoolean());
    }

    @Test
    public void withoutAnObuTheScanIsRefusedAndCodesClearOnlyFromTheDisplay() throws Exception {
        // Removing the vehicle's connected device ID leaves it without an OBU.
        driver.store().find("vehicles", "vehicleID", 3001).remove("connectedDeviceID");
        openWith(2);

        menu(R.id.action_vehicle_health_scan_dtc);
        // The expected refusal text has its tenant service title token replaced.
        assertEquals(AppNameUtil.replaceTenantServiceTitleToken(screen, R.string.scan_vehicle_dtc_warning_no_obu),
                ShadowToast.getTextOfLatestToast());

        menu(R.id.action_vehicle_health_clear_dtc);
        // Without an OBU the chooser hides the positive option, while the neutral one still clears
        // the display.
        assertFalse(dialog(screen, "clearDTChooserDialog").getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        driver.press(screen, "clearDTChooserDialog", DialogInterface.BUTTON_NEUTRAL);
        driver.until(() -> screen.findViewById(R.id.message).isShown());
    }
}
