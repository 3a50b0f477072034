/*
 * Drives the alerts screen through the SignedInDriver rule. Each test may first reshape the alerts
 * in the cloud's store, then opens the "alerts" dashboard link and reads list rows as the adapter
 * builds them. The list's position 0 is a header, so alert i sits at position i + 1. Clearing is
 * confirmed through the dialog tagged CLEAR_ALERTS_DIALOG and is checked both in the list and in
 * the cloud's store. The snapshot is started from the menu and is awaited through its toast.
 */
package com.jalvono.delphi.obu.ui.alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.SnapshotRequestContent;
import com.jalvono.delphi.obu.domain.model.alert.AlertTypes.VehicleAlertTypes;
import com.jalvono.delphi.obu.ui.SignedInDriver;
import com.jalvono.delphi.obu.util.DateFormatCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static com.jalvono.delphi.obu.ui.SignedInDriver.dialog;
import static com.jalvono.delphi.obu.ui.SignedInDriver.row;
import static com.jalvono.delphi.obu.ui.SignedInDriver.string;
import static com.jalvono.delphi.obu.ui.SignedInDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alerts screen as driver1 opens it from the dashboard: the vehicle's alerts, selecting and
 * clearing them, and the snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleAlertScreenTest {

    /**
     * A new rule instance per test; its before() builds the Device and its after() stops it.
     */
    @Rule
    public final SignedInDriver driver = new SignedInDriver();

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.alert_list);
    }

    /** Opens the screen and waits for its list of n alerts (after the header row). */
    private ListView openWith(final int n) throws Exception {
        final ListView list = list(driver.open("alerts"));
        // Counting the header, n alerts make n + 1 adapter items; for n = 6 the wait ends at 7.
        driver.until(() -> list.getAdapter().getCount() == n + 1);
        return list;
    }

    private static int icon(View row) {
        // Resource id that the row's icon drawable was created from, as its shadow records it.
        return shadowOf(((ImageView) row.findViewById(R.id.alert_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsEveryAlertTypeWithItsTextDateTimeAndIcon() throws Exception {
        // The seeded alerts are removed so that the list holds only the alerts built below.
        driver.store().removeWhere("alerts", "vehicleID", 3001);
        VehicleAlertTypes[] types = VehicleAlertTypes.values();
        StringBuilder alerts = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            // One alert per known type, each 60000 ms older than the one before it; for i = 2 the
            // timestamp is 1718000000000 - 120000. Newest-first order therefore matches enum
            // order.
            alerts.append(i == 0 ? "" : ",").append("{\"vehicleID\":3001,\"rowKey\":\"t").append(i)
                    .append("\",\"alertType\":\"").append(types[i]).append("\",\"alertHeader\":\"x\",\"description\":\"Home\"")
                    .append(",\"LimitValue\":70.0,\"Units\":\"KM\",\"entered\":true,\"timestamp\":").append(1718000000000L - i * 60000L).append('}');
        }
        // a type this app does not know is listed last, with its own text and no icon
        alerts.append(",{\"vehicleID\":3001,\"rowKey\":\"new\",\"alertType\":\"TOWING\",\"description\":\"Towed\",\"timestamp\":1717000000000}");
        // All built alerts are loaded into the store in one call before the screen opens.
        driver.store().load("{\"alerts\":[" + alerts + "]}");

        // Every known type plus TOWING; TOWING has the oldest timestamp, so it is last, at
        // position types.length + 1.
        ListView list = openWith(types.length + 1);
        assertEquals("Towed", text(row(list, types.length + 1), R.id.alert_description));
        assertNull(((ImageView) row(list, types.length + 1).findViewById(R.id.alert_icon)).getDrawable());

        for (int i = 0; i < types.length; i++) {
            View row = row(list, i + 1);
            // The expected header is found by a resource name built from the type, of the form
            // obu__common_alertTypes_<type>_short.
            assertEquals(string(driver.device.top().getResources().getIdentifier("obu__common_alertTypes_" + types[i] + "_short",
                    "string", "com.jalvono.delphi.obu")), text(row, R.id.alert_header));
            assertFalse(text(row, R.id.alert_date).isEmpty());
            assertFalse(text(row, R.id.alert_time).isEmpty());
        }
        // Newest first, as the types were given; descriptions in the user's (imperial) units.
        assertEquals("The vehicle exceeded 70.0 mph.", text(row(list, VehicleAlertTypes.SPEED.ordinal() + 1), R.id.alert_description));
        assertEquals("The vehicle entered the geofence Home.", text(row(list, VehicleAlertTypes.GEOFENCE.ordinal() + 1), R.id.alert_description));
        assertEquals(R.drawable.obu__alert_speed, icon(row(list, VehicleAlertTypes.SPEED.ordinal() + 1)));
        assertEquals(R.drawable.obu__alert_fuel, icon(row(list, VehicleAlertTypes.FUELLOW.ordinal() + 1)));
        assertEquals(R.drawable.obu__alert_geofence, icon(row(list, VehicleAlertTypes.GEOFENCE.ordinal() + 1)));
        assertEquals(R.drawable.obu__alert_engine, icon(row(list, VehicleAlertTypes.ENGINELIGHT.ordinal() + 1)));
    }

    @Test
    public void aListWithoutArgumentsShowsTheCurrentVehicleAndClosingItEndsItsUpdates() throws Exception {
        VehicleAlertActivity screen = driver.open("alerts");
        // A VehicleAlertFragment created without arguments replaces the content; seven items are
        // the header plus the six alerts of the current vehicle.
        Fragment bare = new VehicleAlertFragment();
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.obu__fragment_content, bare).commit();
        driver.until(() -> bare.getView() != null && list(screen).getAdapter().getCount() == 7);

        // The presenter field is private, so reflection reads it; after back is pressed, both of
        // its subscription fields must be null.
        Field presenterField = VehicleAlertFragment.class.getDeclaredField("vehicleAlertPresenter");
        presenterField.setAccessible(true);
        Object presenter = presenterField.get(bare);
        driver.device.back();
        for (String name : new String[] {"vehicleAlertsSubscription", "currentVehicleSubscription"}) {
            Field subscription = presenter.getClass().getDeclaredField(name);
            subscription.setAccessible(true);
            assertNull(name, subscription.get(presenter));
        }
    }

    @Test
    public void withoutAlertsTheScreenSaysSo() throws Exception {
        driver.store().removeWhere("alerts", "vehicleID", 3001);
        final Activity screen = driver.open("alerts");

        // Waits until the empty-state message shows; the list is then hidden and the clear button
        // disabled.
        driver.until(() -> screen.findViewById(R.id.no_alerts_message).isShown());
        assertFalse(list(screen).isShown());
        assertFalse(screen.findViewById(R.id.clear_alerts).isEnabled());
    }

    @Test
    public void selectedAlertsAreClearedAfterConfirmationAndAFailedClearIsShown() throws Exception {
        final ListView list = openWith(6);
        Activity screen = driver.device.top();
        // The third alert's header is kept, because once the first two are cleared it must move up
        // to position 1.
        String third = text(row(list, 3), R.id.alert_header);
        // Item clicks on positions 1 and 2 select the first two alerts; row 2's checkbox reflects
        // the selection.
        list.performItemClick(row(list, 1), 1, 0);
        list.performItemClick(row(list, 2), 2, 0);
        assertTrue(((CheckBox) row(list, 2).findViewById(R.id.checkbox)).isChecked());

        screen.findViewById(R.id.clear_alerts).performClick();
        // Running until idle lets the dialog fragment be added, so that press can find it by its
        // tag.
        driver.device.runUntilIdle();
        driver.press(screen, "CLEAR_ALERTS_DIALOG", DialogInterface.BUTTON_POSITIVE);

        driver.until(() -> list.getAdapter().getCount() == 5);
        assertEquals(third, text(row(list, 1), R.id.alert_header));
        // The cloud keeps four of the six alerts.
        assertEquals(4, driver.store().where("alerts", "vehicleID", 3001).size());

        // The cloud no longer knows the vehicle: the clear fails and says so; the alerts stay.
        driver.store().removeWhere("vehicles", "vehicleID", 3001);
        // Selects the alert now at the top of the list for a second clear.
        list.performItemClick(row(list, 1), 1, 0);
        screen.findViewById(R.id.clear_alerts).performClick();
        driver.device.runUntilIdle();
        driver.press(screen, "CLEAR_ALERTS_DIALOG", DialogInterface.BUTTON_POSITIVE);

        // The failure shows a dialog tagged "AlertDialog", and the list still holds the header
        // plus four alerts.
        assertNotNull(dialog(screen, "AlertDialog"));
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void snapshotRefreshesTheVehicleAndShowsWhen() throws Exception {
        Activity screen = driver.open("alerts");

        // The snapshot is awaited through its success toast rather than a fixed wait.
        shadowOf(screen).clickMenuItem(R.id.obu__basecar_menuitem_take_snapshot);
        driver.until(() -> string(R.string.obu__dialog_common_dataRefreshSuccessful).equals(ShadowToast.getTextOfLatestToast()));

        // The stored snapshot request for 3001 carries status 200.
        assertEquals("200", rows(SnapshotRequestContent.CONTENT_URI, "vehicleId = ?", "3001").get(0).get("statusCode"));
        // The refresh date is shown in the localized medium format for today's date.
        assertEquals(DateFormatCompat.getLocalizedMediumDateFormat(screen).format(new Date()),
                text(screen.getWindow().getDecorView(), R.id.snapshot_refresh_date));
        assertFalse(text(screen.getWindow().getDecorView(), R.id.snapshot_refresh_time).isEmpty());
    }
}
