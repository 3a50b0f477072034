package com.jalvono.delphi.obu.ui.ecodrive;

import android.app.Activity;
import android.content.Intent;

import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;
import com.jalvono.delphi.obu.ui.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * The eco-drive and settings screens of "regular" (current vehicle 3002, one scored trip) after
 * signing in: each shows what the cloud answered when it opened.
 */
@RunWith(RobolectricTestRunner.class)
public class EcoDriveAndSettingsScreensTest {

    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInApp("regular", "Back#2024");
        app.run(app.requests.getUserInfo("1002"));
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The screen's texts once its loaders have shown what the text must contain. */
    private String open(Class<? extends Activity> screen, String expected) throws InterruptedException {
        Activity activity = app.device.launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
        String texts = Device.describe(activity);
        for (int i = 0; i < 100 && !texts.contains(expected); i++) {
            Thread.sleep(20);
            app.device.runUntilIdle();
            texts = Device.describe(activity);
        }
        return texts;
    }

    @Test
    public void theEcoDriveScreenShowsTheCurrentVehiclesScoreCategoriesAndTrips() throws Exception {
        app.run(app.requests.getEcoDriveCategoryTypes());

        String texts = open(EcoDriveActivity.class, "Speeding: 40.0 (all time 40.0, poor)");

        // The score itself also follows the vehicle snapshots, which the screen refreshes too.
        assertTrue(texts, texts.contains("Eco-drive score "));
        assertTrue(texts, texts.contains("25.0 km in 0.7 h over 1 trips"));
        assertTrue(texts, texts.contains("Speeding: 40.0 (all time 40.0, poor)"));
        assertTrue(texts, texts.contains("25.0 km, score 56.3 (fair)"));
    }

    @Test
    public void theSettingsScreenShowsTheProfileAndConfiguration() throws Exception {
        String texts = open(SettingsActivity.class, "Name: Rae Regular");

        assertTrue(texts, texts.contains("Name: Rae Regular"));
        assertTrue(texts, texts.contains("E-mail: rae.regular@example.test"));
        assertTrue(texts, texts.contains("ShowGeofencesOnMap: true"));
    }
}
