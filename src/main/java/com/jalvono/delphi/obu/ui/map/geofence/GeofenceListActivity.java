/*
 * Shows the list of geofences for one vehicle. startActivity nests caller data under "BUNDLE".
 * addFragment overrides the base activity's hook: it merges that data into the destination bundle
 * it receives, titles the screen with the vehicle id, and shows a list fragment for the active map
 * provider with the merged bundle as its arguments.
 */
package com.jalvono.delphi.obu.ui.map.geofence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceListFragment;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class GeofenceListActivity extends DelphiMenuLoaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setNavigationList(false);
    }

    public static void startActivity(Context context, Bundle destination) {
        Intent intent = new Intent(context, GeofenceListActivity.class);
        if(destination != null) {
            intent.putExtra("BUNDLE", destination);
        }
        context.startActivity(intent);
    }

    @Override
    public void addFragment(Bundle destination) {
        Bundle extraBundle = this.getIntent().getBundleExtra("BUNDLE");
        if (extraBundle != null) {
            // Bundle.putAll overwrites keys with the same name, so the launcher's "vehicleId" wins
            // over one already in destination.
            destination.putAll(extraBundle);
        }
        String vehicleId = destination.getString("vehicleId");
        updateActivityTitleWithSelectedVehicleId(vehicleId, true);
        // Fragment.instantiate makes destination the fragment's arguments. GeofenceListFragment
        // reads "vehicleId", "userId" and "extra_map_camera_location" from them.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                Fragment.instantiate(getApplicationContext(), usingGoogleMapsProvider() ?
                        GeofenceListFragment.class.getName() : BDGeofenceListFragment.class.getName(), destination)).commitAllowingStateLoss();
    }


    @Override
    protected String getAnalyticsScreenName() {
        return "Geo-fence Screen";
    }

}
