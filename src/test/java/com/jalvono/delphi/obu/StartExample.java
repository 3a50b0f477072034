package com.jalvono.delphi.obu;

import android.app.Activity;
import android.content.Intent;

import com.jalvono.delphi.obu.cloud.AddressBookGeocoder;
import com.jalvono.delphi.obu.ui.login.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The README's start command (run alone with -Pstart): launches the app's launcher activity as
 * Android would, with the cloud stand-in serving, and prints each screen reached. The system
 * property start.script lists what the user then does, one step per ';':
 * "page BRIDGE METHOD [ARG]" calls the page's JavaScript bridge as its script would, "click TEXT"
 * taps the view showing the text, "type HINT=VALUE" fills the field showing the hint, "menu ID"
 * picks the action-bar menu item of that id name, "back" presses the Back key, "bluetooth NAME|off"
 * switches Bluetooth, "location LAT,LON" gives the phone a GPS fix.
 * start.extras ("key=value,...") adds extras to the launcher intent. The stand-in serves on
 * start.port (default 18080, the port the settings name for the cloud and the third-party
 * services); it is also the device's geocoder. Intents for other apps, and the scripts the app
 * runs on its pages, are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AddressBookGeocoder.class, Device.RecordingWebView.class})
public class StartExample {

    @Test
    public void start() throws Exception {
        Device device = new Device(Integer.getInteger("start.port", 18080));
        AddressBookGeocoder.answerFrom(device.cloud.store());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            for (String extra : System.getProperty("start.extras", "").split(",")) {
                if (extra.contains("=")) {
                    launcher.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
            }
            device.launch(SplashScreenActivity.class, launcher);
            print(device);
            for (String step : System.getProperty("start.script", "").split(";")) {
                String[] words = step.trim().split(" ", 4);
                System.out.println("-- " + step.trim());
                if (words[0].equals("page")) {
                    device.callPage(words[1], words[2], (Object[]) (words.length > 3 ? new String[] {words[3]} : new String[0]));
                } else if (words[0].equals("click")) {
                    device.click(step.trim().substring(6));
                } else if (words[0].equals("type")) {
                    String field = step.trim().substring(5);
                    device.type(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
                    continue;
                } else if (words[0].equals("menu")) {
                    device.menu(words[1]);
                } else if (words[0].equals("bluetooth")) {
                    device.bluetooth(words[1].equals("off") ? null : step.trim().substring(10));
                } else if (words[0].equals("location")) {
                    device.location(Double.parseDouble(words[1].split(",")[0]), Double.parseDouble(words[1].split(",")[1]));
                } else if (words[0].equals("back")) {
                    device.back();
                } else {
                    continue;
                }
                print(device);
            }
        } finally {
            device.stop();
        }
    }

    private static final Map<Activity, String> screens = new HashMap<Activity, String>();

    private static void print(Device device) {
        List<Activity> shown = device.takeShown();
        for (Activity activity : shown) {
            screens.put(activity, Device.describe(activity));
            System.out.println(screens.get(activity));
        }
        // When what the screen on top shows has changed, its new lines are printed.
        String screen = Device.describe(device.top());
        String before = screens.put(device.top(), screen);
        if (before != null && !screen.equals(before)) {
            StringBuilder changed = new StringBuilder("== " + device.top().getClass().getName() + " now shows:");
            List<String> lines = new ArrayList<String>(Arrays.asList(before.split("\n")));
            for (String line : screen.split("\n")) {
                if (!lines.remove(line)) {
                    changed.append('\n').append(line);
                }
            }
            for (String line : lines) {
                changed.append("\n  gone:").append(line.substring(1));
            }
            System.out.println(changed);
        }
        synchronized (Device.RecordingWebView.scripts) {
            for (String script : Device.RecordingWebView.scripts) {
                System.out.println("  js: " + script);
            }
            Device.RecordingWebView.scripts.clear();
        }
        for (Intent intent : device.takeHandedOn()) {
            System.out.println("== other app: " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData())
                    + (intent.getComponent() == null ? "" : " " + intent.getComponent().flattenToShortString()));
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog" + Device.describe(dialog.getWindow().getDecorView()));
        }
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("== toast: " + toast);
            org.robolectric.shadows.ShadowToast.reset();
        }
        System.out.println("-- on top: " + device.top().getClass().getName());
    }
}
