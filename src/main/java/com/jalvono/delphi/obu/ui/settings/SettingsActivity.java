/*
 * Shows a SettingsFragment for the signed-in user inside the menu screen's content area.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

/**
 * The settings screen: the SettingsFragment of the signed-in user.
 */
public class SettingsActivity extends DelphiMenuActivity {

    @Override
    protected String getAnalyticsScreenName() {
        return "Settings Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, because after recreation the fragment manager restores the
        // fragment with its arguments. The "userId" key is the one SettingsFragment reads.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("userId", getAuthenticatedUserId());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.obu__fragment_content,
                            Fragment.instantiate(getApplicationContext(), SettingsFragment.class.getName(), arguments))
                    .commit();
        }
    }
}
