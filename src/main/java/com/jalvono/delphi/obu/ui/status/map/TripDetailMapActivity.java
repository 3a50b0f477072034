/*
 * Hosts the map for one trip. getIntent carries the trip id as a long extra, and addFragment
 * copies it into the bundle it hands to either the Google Maps fragment or the BD fragment. The
 * inherited usingGoogleMapsProvider check decides which fragment is used.
 */
package com.jalvono.delphi.obu.ui.status.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalvono.delphi.obu.ui.chinamap.map.tripdetail.BDTripDetailMapFragment;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class TripDetailMapActivity extends DelphiMenuLoaderActivity {

    /**
     * addFragment forwards the tripId extra set here. Without it the fragment receives 0, which
     * the Google Maps fragment rejects.
     */
    public static Intent getIntent(Context context, long tripId) {
        Intent intent = new Intent(context, TripDetailMapActivity.class);
        intent.putExtra("tripId", tripId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setNavigationList(false);
    }

    @Override
    public void addFragment(Bundle bundle) {
        // The current vehicle's bundle becomes the fragment arguments, and its vehicleId sets the
        // title. Without a bundle, an empty one is used.
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            String vehicleId = bundle.getString("vehicleId");
            updateActivityTitleWithSelectedVehicleId(vehicleId, true);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // The trip id is added after the null check, so both an empty bundle and a vehicle bundle
        // carry it.
        bundle.putLong("tripId", getIntent().getLongExtra("tripId", 0));
        if (this.usingGoogleMapsProvider()) {
            ft.replace(android.R.id.content, TripDetailMapFragment.newInstance(bundle));
        } else {
            ft.replace(android.R.id.content, BDTripDetailMapFragment.newInstance(bundle));
        }
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the replacement may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Trip Map Screen";
    }

}
