/*
 * Stand-in for the Google Maps API of Google Play services (a map renderer, not served here and
 * not rebuilt): a support fragment showing a map, with the options of its "MapOptions" argument.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GoogleMapOptions options = getArguments() == null ? null : (GoogleMapOptions) getArguments().getParcelable("MapOptions");
        mapView = new MapView(getActivity(), options);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }

    /** The map, or null while the fragment has no view. */
    public GoogleMap getMap() {
        return mapView == null ? null : mapView.map;
    }
}
