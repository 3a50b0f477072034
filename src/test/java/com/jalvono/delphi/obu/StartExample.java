package com.jalvono.delphi.obu;

import android.app.Activity;
import android.content.Intent;

import com.jalvono.delphi.obu.ui.login.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (run alone with -Pstart): launches the app's launcher activity as
 * Android would, with the cloud stand-in serving, and prints each screen reached. The system
 * property start.script lists what the user then does, one step per ';':
 * "page BRIDGE METHOD [ARG]" calls the page's JavaScript bridge as its script would, "click TEXT"
 * taps the view showing the text, "type HINT=VALUE" fills the field showing the hint, "menu ID"
 * picks the action-bar menu item of that id name, "back" presses the Back key.
 * start.extras ("key=value,...") adds extras to the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Device device = new Device(Integer.getInteger("start.port", 0));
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

    private static void print(Device device) {
        for (Activity activity : device.takeShown()) {
            System.out.println(Device.describe(activity));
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
