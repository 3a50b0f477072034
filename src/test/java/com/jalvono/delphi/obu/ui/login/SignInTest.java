package com.jalvono.delphi.obu.ui.login;

import android.app.Activity;
import android.content.Intent;

import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.ui.status.VehicleStatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Signing in and out as a user does it, from the launcher, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void userWhoDidEveryFirstStepGoesFromTheLoginPageToTheMainScreen() throws Exception {
        device.launch(SplashScreenActivity.class, launcher());
        assertEquals(LoginActivity.class, device.top().getClass());

        device.callPage("Android", "login", "{\"username\":\"regular\",\"password\":\"Back#2024\"}");

        assertEquals(VehicleStatusActivity.class, device.top().getClass());
        assertEquals(1002L, device.inject(SessionPersistance.class).getUserId());
        System.out.println(screens());
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private List<String> screens() {
        List<String> names = new ArrayList<String>();
        for (Activity activity : device.takeShown()) {
            names.add(activity.getClass().getSimpleName());
        }
        return names;
    }
}
