package com.jalvono.delphi.obu.ui.keyfob;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ImageButton;

import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.cloud.Json;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.login.SplashScreenActivity;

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
 * The keyfob screen as "regular" uses it after signing in from the launcher: the buttons of the
 * commands the current vehicle's OBU supports (each of regular's OBUs knows unlock and lock, none
 * the trunk or the remote start), a command confirmed and sent over the network or over the
 * OBU's Bluetooth link, and a command that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyfobScreenTest {

    private Device device;
    private KeyfobActivity screen;

    @Before
    public void signIn() throws Exception {
        device = new Device();
        device.cloud.store().removeWhere("obuStates", "obuID", "5003");
        device.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        device.callPage("Android", "login", "{\"username\":\"regular\",\"password\":\"Back#2024\"}");
    }

    @After
    public void stop() {
        device.stop();
    }

    private KeyfobFragment open() {
        screen = (KeyfobActivity) device.launch(KeyfobActivity.class, new Intent(RuntimeEnvironment.getApplication(), KeyfobActivity.class));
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
    public void onlyTheSupportedCommandsCanBeTapped() {
        open();

        assertTrue(button(R.id.obu__keyfob_unlock).isEnabled());
        assertTrue(button(R.id.obu__keyfob_lock).isEnabled());
        assertFalse(button(R.id.obu__keyfob_trunk).isEnabled());
        assertFalse(button(R.id.obu__keyfob_start_engine).isEnabled());
        assertFalse(button(R.id.obu__keyfob_stop_engine).isEnabled());
    }

    @Test
    public void aConfirmedCommandGoesOverTheNetwork() {
        KeyfobFragment keyfob = open();

        sendConfirmed(R.id.obu__keyfob_lock);

        assertEquals(string(R.string.obu__dialog_keyfob_commandSentNetwork), ShadowToast.getTextOfLatestToast());
        JsonObject sent = device.cloud.store().find("keyfobCommandsSent", "obuID", obuOf(keyfob));
        assertEquals("LOCK", Json.str(sent, "labelFunction"));
    }

    @Test
    public void withTheLinkUpAndThePhoneAuthorizedTheCommandGoesOverBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        adapter.setName("Rae phone");
        String obuId = obuOf(open());
        DelphiRequestHelper requests = device.inject(DelphiRequestHelper.class);
        requests.authorizeDevice(new ExtendedPairedDevice("1002", obuId, "Rae phone", "oLHC0+T1"));
        device.runUntilIdle();
        assertTrue(button(R.id.obu__keyfob_setup).isEnabled());

        button(R.id.obu__keyfob_setup).performClick();
        sendConfirmed(R.id.obu__keyfob_unlock);

        assertTrue(screen.isTargetDeviceConnected());
        assertFalse(button(R.id.obu__keyfob_setup).isEnabled());
        assertEquals(string(R.string.obu__dialog_keyfob_commandSentBluetooth), ShadowToast.getTextOfLatestToast());
        assertTrue(device.cloud.store().list("keyfobCommandsSent").isEmpty());
    }

    @Test
    public void aCommandTheVehicleCannotBeReachedForShowsWhy() {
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
