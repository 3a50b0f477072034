/*
 * Shows the vehicle alert list by placing a VehicleAlertFragment, built from the given arguments,
 * into the details container.
 */
package com.jalvono.delphi.obu.ui.status.alert;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class VehicleAlertActivity extends DelphiMenuLoaderActivity {

    @Override
    protected String getAnalyticsScreenName() {
        return "Vehicle Alert Screen";
    }

    @Override
    public void addFragment(Bundle arguments) {
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.details, Fragment.instantiate(getApplicationContext(), VehicleAlertFragment.class.getName(), arguments))
                .commitAllowingStateLoss();
    }

}
