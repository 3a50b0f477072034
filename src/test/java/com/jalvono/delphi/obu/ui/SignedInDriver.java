package com.jalvono.delphi.obu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.cloud.Store;
import com.jalvono.delphi.obu.ui.login.LoginActivity;
import com.jalvono.delphi.obu.ui.login.SplashScreenActivity;
import com.jalvono.delphi.obu.ui.status.VehicleStatusActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Test rule: driver1 (vehicle 3001 with its OBU) signs in from
 * the launcher and opens the dashboard's links as its page does; then reads the screen reached.
 * Change the cloud's store before open to change what the app gets.
 */
public class SignedInDriver extends ExternalResource {

    public Device device;

    @Override
    protected void before() throws IOException {
        device = new Device();
        // Like "regular", driver1 has done the first steps (terms, sign-in update) before.
        JsonObject profile = store().user(1001).getAsJsonObject("profile");
        profile.addProperty("eulaAgreed", true);
        profile.addProperty("neverLoggedIn", true);
    }

    @Override
    protected void after() {
        device.stop();
    }

    public Store store() {
        return device.cloud.store();
    }

    /** Signs in and opens the dashboard link (alerts, health, recentTrips); returns its screen. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(String link) throws Exception {
        device.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        until(() -> device.top() instanceof LoginActivity);
        device.callPage("Android", "login", "{\"username\":\"driver1\",\"password\":\"Drive#2024\"}");
        until(() -> device.top() instanceof VehicleStatusActivity);
        final Activity dashboard = device.top();
        device.callPage("Android", link);
        until(() -> device.top() != dashboard);
        return (T) device.top();
    }

    /** Runs the app until the condition holds. */
    public void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            device.runUntilIdle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not get there: " + Device.describe(device.top()));
    }

    /** The row of the list at the position (headers count), as the list's adapter makes it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String string(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    /** The alert dialog shown under the tag, or null. */
    public static AlertDialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /** Presses the button of the dialog shown under the tag, then runs the app. */
    public void press(Activity activity, String tag, int button) {
        dialog(activity, tag).getButton(button).performClick();
        device.runUntilIdle();
    }
}
