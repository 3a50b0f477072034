package com.jalvono.delphi.obu.ui.map.location.ui;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

/**
 * The location screen: the user's vehicles on the map of the user's map provider (Google, else
 * Baidu) for the current vehicle, whose drop-down picks the current vehicle. The fragment is told
 * ("LocationOptions") whether the device's location services are on.
 */
public class LocationActivity extends DelphiMenuLoaderActivity {

    static final String ARG_LOCATION_OPTIONS = "LocationOptions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marker icons the app's theme does not name come from the default set.
        getTheme().applyStyle(R.style.ObuVehicleMarkers, false);
    }

    /**
     * Shows the map of the current vehicle, unless it is shown already.
     */
    @Override
    public void addFragment(Bundle bundle) {
        Fragment shown = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (shown != null && bundle.getString("vehicleId").equals(shown.getArguments().getString("vehicleId"))) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        bundle.putBoolean(ARG_LOCATION_OPTIONS, locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        Fragment fragment = usingGoogleMapsProvider() ? GoogleLocationFragment.newInstance(bundle)
                : BaiduLocationFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }
}
