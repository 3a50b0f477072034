package com.jalvono.delphi.obu.ui.map.location.ui;

import android.content.Intent;

import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationScreenTest {

    private Device device;

    @After
    public void tearDown() {
        if (device != null) {
            device.stop();
        }
    }

    private LocationActivity open(String user, String password) throws Exception {
        SignedInApp app = new SignedInApp(user, password);
        device = app.device;
        String userId = String.valueOf(device.inject(SessionPersistance.class).getUserId());
        app.run(app.requests.getUserConfiguration(userId));
        app.run(app.requests.getUserInfo(userId));
        return (LocationActivity) device.launch(LocationActivity.class, new Intent());
    }

    @Test
    public void smoke() throws Exception {
        LocationActivity screen = open("regular", "Back#2024");
        for (int i = 0; i < 5; i++) { Thread.sleep(300); device.runUntilIdle(); }
        System.out.println(screen.getSupportFragmentManager().getFragments());
        System.out.println(Device.describe(screen));
    }
}
