/*
 * Shows the screen for creating or editing one geofence. The static launcher can nest a caller's
 * bundle under the "BUNDLE" extra. On first creation, onCreate merges that bundle into the
 * intent's extras and passes the result as arguments to a map fragment picked by the map provider.
 * The hosted fragment can later set the action bar title and subtitle through setActivityTitle.
 */
package com.jalvono.delphi.obu.ui.map.geofence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceMapFragment;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class CreateEditGeofenceActivity extends DelphiMenuActivity {
    
    /**
     * A null destination starts the screen with no "BUNDLE" extra. The list fragment passes the
     * arguments it builds with prepareBundleArguments.
     */
    public static void startActivity(Context context, Bundle destination) {
        Intent intent = new Intent(context, CreateEditGeofenceActivity.class);
        if (destination != null) {
            intent.putExtra("BUNDLE", destination);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obu__geofence);
        
        if(getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, and replacing it here would throw away its restored state.
        if (savedInstanceState == null) {
            Bundle args = this.getIntent().getExtras();
            Bundle extraBundle = this.getIntent().getBundleExtra("BUNDLE");
            if (extraBundle != null) {
                // Flattens the nested bundle, so the fragment reads keys such as
                // "extra_geofence_id" straight from its arguments instead of from under "BUNDLE".
                args.putAll(extraBundle);
            }
            Fragment fragment = usingGoogleMapsProvider() ?
                    CreateEditGeofenceFragment.newInstance(args) :
                    BDGeofenceMapFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Geo-fence Create Screen";
    }

    public void setActivityTitle(String title, String subtitle) {
        // Needs a support action bar; unlike onCreate, this method makes no null check.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(subtitle);
    }
}
