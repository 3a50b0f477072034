package com.jalvono.delphi.obu.ui.map.location.ui;

import android.content.Intent;

import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationScreenTest {

    private SignedInApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void smoke() throws Exception {
        app = new SignedInApp("regular", "Back#2024");
        LocationActivity screen = (LocationActivity) app.device.launch(LocationActivity.class, new Intent());
        System.out.println(Device.describe(screen));
    }
}
