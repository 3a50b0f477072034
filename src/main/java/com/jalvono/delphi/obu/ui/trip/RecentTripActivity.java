/*
 * Hosts the recent trips screen, placing a RecentTripFragment built from each given bundle into
 * the content frame.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

/**
 * The recent trips screen: the trip list (RecentTripFragment) of the current vehicle.
 */
public class RecentTripActivity extends DelphiMenuLoaderActivity {

    @Override
    protected String getAnalyticsScreenName() {
        return "Recent Trips Screen";
    }

    @Override
    public void addFragment(Bundle bundle) {
        // Each call swaps in a fresh list, even for the vehicle already shown; the commit may run
        // after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.obu__fragment_content,
                Fragment.instantiate(this, RecentTripFragment.class.getName(), bundle)).commitAllowingStateLoss();
    }
}
