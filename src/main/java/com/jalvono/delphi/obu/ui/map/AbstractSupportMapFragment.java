/*
 * Base map fragment that links the injected RequestManager to itself and offers a satellite toggle
 * in the options menu. onCreate runs the parent's injection first, then sets this fragment as the
 * callback object and the activity as the context. The request callbacks do nothing here and are
 * meant to be overridden. The menu item shows whether the map is hybrid and switches between
 * normal and hybrid; each step does nothing while getMap() returns null.
 */
package com.jalvono.delphi.obu.ui.map;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.ProcessOnRequestFinishedCallbacks;
import com.jalvono.delphi.obu.ui.RequestManager;

/*
 * A map fragment with helper methods that leverage the Fragment Compatibility library and generically available map features.
 */
public class AbstractSupportMapFragment extends RoboSupportMapFragment implements
        ProcessOnRequestFinishedCallbacks {

    //region properties/fields
    @Inject
    private RequestManager requestManager;
    //endregion

    //region lifecycle
    public static void bundleGoogleMapOptions(Bundle b, GoogleMapOptions options) {
        // Stores the options under the key "MapOptions"; a null options argument stores nothing.
        if (options != null) {
            if (b == null) {
                b = new Bundle();
            }
            b.putParcelable("MapOptions", options);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestManager is non-null only after super.onCreate, where RoboSupportMapFragment
        // injects members, so this must follow that call.
        requestManager.setCallbackObject(this);
        requestManager.setContext(getActivity());
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }
    //endregion

    //region process on request finished callbacks
    @Override
    public void processOnRequestSuccessfullyFinished(int requestId, int resultCode, Bundle payload) {
        // override in subclass
    }

    @Override
    public void processOnRequestUnSuccessfullyFinished(int requestId, int resultCode, Bundle payload) {
        // override in subclass
    }

    @Override
    public boolean isEnableProcessingCommonErrorTypes(int requestId) {
        // Returns true for every request ID, so common error handling is on for all requests
        // unless a subclass overrides it.
        return true;
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
        // override in subclass
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {
        // override in subclass
    }
    //endregion

    //region ActionBar utilities
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The parent's onCreateOptionsMenu is empty, so this menu is the only one this class adds.
        inflater.inflate(R.menu.obu__location_satellite, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // If the menu lacks the satellite item, nothing is updated.
        MenuItem menuItem = menu.findItem(R.id.obu__location_menuitem_satellite);
        if (menuItem != null) {
            updateSatelliteMenuItemCheckboxIconState(menuItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true only for the satellite item. Other items take the parent's answer, which in
        // RoboSupportMapFragment is false.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.obu__location_menuitem_satellite:
                updateMapViewSatelliteState();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Checks whether the map is initialized, so callers can avoid using it before the library is loaded.
     *
     * @return true if the map is available
     */
    public boolean isMapLibraryAvailable() {

        boolean returnFlag = false;
        // getMap() returns null while the map is not ready, and then this reports false.
        GoogleMap googleMap = getMap();

        if (googleMap != null) {
            returnFlag = true;
        }
        return returnFlag;
    }

    private void updateSatelliteMenuItemCheckboxIconState(MenuItem menuItem) {

        GoogleMap googleMap = getMap();

        if (googleMap != null) {
            // Only hybrid counts as satellite, so a satellite-only or terrain map shows the item
            // unchecked.
            boolean isSatellite = googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID;
            menuItem.setChecked(isSatellite);
        }
    }

    private void updateMapViewSatelliteState() {

        GoogleMap googleMap = getMap();
        if (googleMap != null) {
            boolean isSatellite = googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID;
            // Hybrid switches to normal. Any other type, such as normal or terrain, switches to
            // hybrid.
            int newMapType = isSatellite ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_HYBRID;
            googleMap.setMapType(newMapType);
        }
    }
    //endregion

}
