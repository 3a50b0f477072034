package com.jalvono.delphi.obu.ui.keyfob;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ImageButton;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.cloud.Json;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keyfob screen as "regular" uses it after signing in: the buttons of the
 * commands the current vehicle's OBU supports (each of regular's OBUs knows unlock and lock, none
 * the trunk or the remote start), a command confirmed and sent over the network or over the
 * OBU's Bluetooth link, and a command that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyfobScreenTest {

    private SignedInApp app;
    private Device device;
    private KeyfobActivity screen;

    /** Signs in and fetches the user's vehicles and configuration, as the login screen does. */
    @Before
    public void signIn() throws Exception {
        app = new SignedInApp("regular", "Back#2024");
        device = app.device;
        device.cloud.store().removeWhere("obuStates", "obuID", "5003");
        app.run(app.requests.getUserInfo("1002"));
        app.run(app.requests.getUserConfiguration("1002"));
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Opens the screen and waits for the stored commands to reach the buttons (each OBU knows lock). */
    private KeyfobFragment open() throws InterruptedException {
        screen = (KeyfobActivity) device.launch(KeyfobActivity.class, new Intent(RuntimeEnvironment.getApplication(), KeyfobActivity.class));
        for (int i = 0; i < 100 && !button(R.id.obu__keyfob_lock).isEnabled(); i++) {
            Thread.sleep(20);
            device.runUntilIdle();
        }
        return (KeyfobFragment) screen.getSupportFragmentManager().findFragmentById(R.id.obu__fragment_content);
    }

    private static String obuOf(KeyfobFragment keyfob) {
        return keyfob.getArguments().getString("obuId");
    }

    private ImageButton button(int id) {
        return (ImageButton) screen.findViewById(id);
    }

    /** Taps the button and confirms the command in the dialog it opens. */
    private void sendConfirmed(int id) {
        button(id).performClick();
        device.runUntilIdle();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.obu__fragment_content).getFragmentManager().findFragmentByTag("DIALOG_ID_CONFIRM_COMMAND");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.runUntilIdle();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void onlyTheSupportedCommandsCanBeTapped() throws Exception {
        open();

        assertTrue(button(R.id.obu__keyfob_unlock).isEnabled());
        assertTrue(button(R.id.obu__keyfob_lock).isEnabled());
        assertFalse(button(R.id.obu__keyfob_trunk).isEnabled());
        assertFalse(button(R.id.obu__keyfob_start_engine).isEnabled());
        assertFalse(button(R.id.obu__keyfob_stop_engine).isEnabled());
    }

    @Test
    public void aConfirmedCommandGoesOverTheNetwork() throws Exception {
        KeyfobFragment keyfob = open();

        sendConfirmed(R.id.obu__keyfob_lock);

        assertEquals(string(R.string.obu__dialog_keyfob_commandSentNetwork), ShadowToast.getTextOfLatestToast());
        JsonObject sent = device.cloud.store().find("keyfobCommandsSent", "obuID", obuOf(keyfob));
        assertEquals("LOCK", Json.str(sent, "labelFunction"));
    }

    @Test
    public void withTheLinkUpAndThePhoneAuthorizedTheCommandGoesOverBluetoothUntilBluetoothIsOff() throws Exception {
        open();
        device.bluetooth("Rae phone"); // the seeded cloud has this phone authorized for the OBU
        assertTrue(button(R.id.obu__keyfob_setup).isEnabled());

        device.click(string(R.string.obu__page_keyfob_setup)); // as a user reaches it, below the commands
        sendConfirmed(R.id.obu__keyfob_unlock);

        assertTrue(screen.isTargetDeviceConnected());
        assertFalse(button(R.id.obu__keyfob_setup).isEnabled());
        assertEquals(string(R.string.obu__dialog_keyfob_commandSentBluetooth), ShadowToast.getTextOfLatestToast());
        assertTrue(device.cloud.store().list("keyfobCommandsSent").isEmpty());

        device.bluetooth(null);
        sendConfirmed(R.id.obu__keyfob_lock);
        assertEquals(string(R.string.obu__dialog_keyfob_commandSentNetwork), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommandTheVehicleCannotBeReachedForShowsWhy() throws Exception {
        KeyfobFragment keyfob = open();
        JsonObject offline = new JsonObject();
        offline.addProperty("obuID", obuOf(keyfob));
        offline.addProperty("online", false);
        device.cloud.store().add("obuStates", offline);

        sendConfirmed(R.id.obu__keyfob_lock);

        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(shown).getMessage().toString();
        assertTrue(message, message.contains("could not complete the request"));
        assertTrue(device.cloud.store().list("keyfobCommandsSent").isEmpty());
    }
}
