package com.jalvono.delphi.obu.ui.ecodrive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

/**
 * The eco-drive screen: the EcoDriveFragment of the current vehicle, with the vehicle picker in
 * the action bar.
 */
public class EcoDriveActivity extends DelphiMenuLoaderActivity {

    @Override
    protected String getAnalyticsScreenName() {
        return "Eco Drive Screen";
    }

    /**
     * Shows the eco-drive of the vehicle in the bundle in place of the one shown before; one
     * already showing that vehicle stays.
     */
    @Override
    public void addFragment(Bundle bundle) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.obu__fragment_content);
        if (shown instanceof EcoDriveFragment && shown.getArguments() != null
                && TextUtils.equals(shown.getArguments().getString("vehicleId"), bundle.getString("vehicleId"))) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.obu__fragment_content,
                        Fragment.instantiate(getApplicationContext(), EcoDriveFragment.class.getName(), bundle))
                .commitAllowingStateLoss();
    }
}
