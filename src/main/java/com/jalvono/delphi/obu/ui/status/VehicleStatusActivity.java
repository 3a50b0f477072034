package com.jalvono.delphi.obu.ui.status;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

/**
 * The main screen after sign-in: the dashboard (BaseCarStatusFragment) of the current vehicle,
 * with the vehicle picker in the action bar and the navigation drawer. Choosing another vehicle
 * shows a new dashboard for it.
 */
public class VehicleStatusActivity extends DelphiMenuLoaderActivity {

    @Override
    protected String getAnalyticsScreenName() {
        return "Dashboard Screen";
    }

    /**
     * Shows the dashboard of the vehicle in the bundle (userId, vehicleId, obuId) in place of the
     * one shown before. A dashboard already showing that vehicle and OBU stays, as it follows the
     * vehicle's data itself.
     */
    @Override
    public void addFragment(Bundle bundle) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.obu__fragment_content);
        if (shown instanceof BaseCarStatusFragment && shown.getArguments() != null
                && TextUtils.equals(shown.getArguments().getString("vehicleId"), bundle.getString("vehicleId"))
                && TextUtils.equals(shown.getArguments().getString("obuId"), bundle.getString("obuId"))) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.obu__fragment_content,
                        Fragment.instantiate(getApplicationContext(), BaseCarStatusFragment.class.getName(), bundle))
                .commitAllowingStateLoss();
    }
}
