/*
 * Base fragment for map screens that registers itself as the injected request manager's callback
 * target and adds a satellite toggle to the options menu. onCreate loads the toggle's flag from
 * the default shared preferences under "ShowSatellite", and later menu callbacks read that flag to
 * set the checkmark. Choosing the item flips and stores the flag, then flips the satellite mode of
 * the map view itself. The request callbacks here do nothing, so subclasses override the ones they
 * need.
 */
package com.jalvono.delphi.obu.ui.chinamap.maps;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.baidu.mapapi.map.MapView;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.ProcessOnRequestFinishedCallbacks;
import com.jalvono.delphi.obu.ui.RequestManager;

/**
 * Base support Maps Fragment.
 */
public class AbstractSupportChinaMapFragment extends RoboSupportChinaMapFragment implements
        ProcessOnRequestFinishedCallbacks {
    @Inject
    private RequestManager requestManager;

    private boolean showSatellite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on the request manager reports results through this fragment's callback
        // methods, using the hosting activity as its context.
        requestManager.setCallbackObject(this);
        requestManager.setContext(getActivity());

        // Runs in onCreate so the flag is ready before onPrepareOptionsMenu reads it.
        loadSharedPreferences();
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    @Override
    public void processOnRequestSuccessfullyFinished(int requestType, int resultCode, Bundle resultData) {
        // Do Nothing
    }

    @Override
    public void processOnRequestUnSuccessfullyFinished(int requestType, int resultCode, Bundle resultData) {
        // Do Nothing
    }

    /**
     * Override to cancel the processing of common error types for a request.
     */
    @Override
    public boolean isEnableProcessingCommonErrorTypes(int requestType) {
        return true;
    }

    @Override
    public void onRequestSuccessful(final int requestType, final int resultCode, final Bundle resultData) {
    }

    @Override
    public void onRequestFailed(final int requestType, final int resultCode, final Bundle resultData) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.map_view_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem satelliteMenuItem = menu.findItem(R.id.menu_item_map_view_satellite);
        // The item may be absent when a subclass inflates another menu, so the checkmark is only
        // set when it exists.
        if (satelliteMenuItem != null) {
            updateSatelliteMenuItemCheckboxIconState(satelliteMenuItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_item_map_view_satellite:
                // The new value is stored first; the map is then flipped from whatever mode it
                // reports.
                updateShowSatellitePreferenceState(!showSatellite);
                updateMapViewSatelliteState();
                break;
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    private void loadSharedPreferences() {
        // False stays in place when no activity is attached or no preferences can be obtained.
        showSatellite = false; // Default value

        if (getActivity() != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (sp != null) {
                showSatellite = sp.getBoolean("ShowSatellite", false); // NON-NLS
            }
        }
    }

    private void updateShowSatellitePreferenceState(boolean showSatellite) {
        this.showSatellite = showSatellite;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sp != null) {
            // commit writes at once on the calling thread, and its success flag is not checked.
            sp.edit().putBoolean("ShowSatellite", showSatellite).commit(); // NON-NLS
        }
    }

    private void updateSatelliteMenuItemCheckboxIconState(MenuItem menuItem) {
        menuItem.setChecked(showSatellite);
    }

    private void updateMapViewSatelliteState() {
        MapView map = getMap();
        if (map != null) {
            // Any exception from the map SDK is discarded, leaving the map mode as it was while
            // the stored flag has already changed.
            try {
                map.setSatellite(!map.isSatellite());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the density factor of the default display, such as 2.0 when one dp is two pixels; it
     * needs an attached activity.
     */
    protected float getDisplayDensity() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.density;
    }

    public boolean isShowSatellite() {
        return showSatellite;
    }
}
