/*
 * Draws one trip on a Google map: start and end pins, then a breadcrumb path with dot markers. Two
 * loaders run in sequence. MAP_LOADER reads the trip's start and end rows, places the pins and
 * records their times in tripStartEndTime, then starts BREADCRUMBS_LOADER for that time window. If
 * the provider has no breadcrumbs, a download is requested through TripBreadcrumbFetcher, and its
 * request id is kept across recreation to drive the action-bar progress indicator. Breadcrumb dots
 * show only while the camera zoom is above 12.
 */
package com.jalvono.delphi.obu.ui.status.map;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.map.AbstractSupportMapFragment;
import com.jalvono.delphi.obu.util.LatLonUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

/**
 * Shows the {@link com.google.android.gms.maps.SupportMapFragment} from the API regarding the map
 * information.
 * 
 */
public class TripDetailMapFragment extends AbstractSupportMapFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on.
     */
    private static final int MAP_LOADER = 1;
    private static final int BREADCRUMBS_LOADER = 2;

    /**
     * Id of the pending breadcrumb download. requestFinished compares against it, and it is kept
     * in the saved state so onResume can restore the progress indicator.
     */
    private int breadcrumbsRequestId;
    /**
     * Built by loadTripDetails. BREADCRUMBS_LOADER reads its start and end times, so that loader
     * must only start after this is set.
     */
    private TripStartEndTime tripStartEndTime;
    /**
     * Whether the breadcrumb dots are shown now. It starts false and flips only when the zoom
     * crosses 12.
     */
    private boolean breadcrumbsVisible;
    private long userId;
    private int vehicleId;
    private long tripId;
    private Marker tripStart;
    private Marker tripEnd;

    /**
     * Every breadcrumb marker added to the map. Adding markers and toggling their visibility both
     * synchronize on this list.
     */
    private final List<Marker> breadcrumbMarkers = new ArrayList<Marker>();

    @Inject
    private DelphiRequestHelper requestHelper;

    @Inject
    private TripBreadcrumbFetcher tripBreadcrumbFetcher;

    /**
     * Rotation, compass and tilt gestures are turned off in the map options, and a null bundle
     * becomes an empty one before the options are attached.
     */
    public static TripDetailMapFragment newInstance(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        GoogleMapOptions options = new GoogleMapOptions();
        options.rotateGesturesEnabled(false);
        options.compassEnabled(false);
        options.tiltGesturesEnabled(false);

        bundleGoogleMapOptions(bundle, options);

        TripDetailMapFragment f = new TripDetailMapFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Saved state is read before the arguments. The argument checks throw, so a bad bundle
        // stops creation here.
        loadSavedInstanceState(savedInstanceState);
        loadBundleArguments();
    }

    /**
     * userId and vehicleId arrive as decimal strings and tripId as a long. A missing id parses to
     * 0 and is rejected, non-numeric text makes parseLong or parseInt throw NumberFormatException,
     * and tripId must be positive. For example, vehicleId "42" gives 42, while a missing vehicleId
     * throws IllegalStateException. With no arguments at all, nothing is checked and all three
     * stay 0.
     */
    private void loadBundleArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String userIdStr = bundle.getString("userId");
            userId = (userIdStr == null) ? 0 : Long.parseLong(userIdStr);
            if (userId == 0) {
                throw new IllegalArgumentException("Invalid userId " + userId);
            }

            String vehicleIdStr = bundle.getString("vehicleId");
            vehicleId = (vehicleIdStr == null) ? 0 : Integer.parseInt(vehicleIdStr);
            if (vehicleId == 0) {
                throw new IllegalStateException("Please provide a valid vehicleId");
            }

            tripId = getArguments().getLong("tripId");
            if (tripId <= 0) {
                throw new IllegalArgumentException("Please provide valid tripId: " + tripId);
            }

        }
    }

    private void loadSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key yields -1. Without saved state the id keeps its default of 0.
            breadcrumbsRequestId = savedInstanceState.getInt("REQUEST_ID_BREADCRUMBS", -1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize loader
        getLoaderManager().restartLoader(MAP_LOADER, null, this);

        // The camera listener and the zoom-control change need a map. Without the map library,
        // breadcrumb visibility is never toggled.
        if (isMapLibraryAvailable()) {
            getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    refreshBreadcrumbVisibility(cameraPosition);
                }
            });
            getMap().getUiSettings().setZoomControlsEnabled(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered again on every resume because onPause removes it. The progress indicator
        // shows whether the breadcrumb request is still running, for example after rotation.
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(
                requestHelper.isRequestInProgress(breadcrumbsRequestId));
    }

    @Override
    public void onPause() {
        super.onPause();

        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("REQUEST_ID_BREADCRUMBS", breadcrumbsRequestId);
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        requestFinished(requestId);
    }

    /**
     * Success and failure both end here. Only the breadcrumb request's id hides the progress
     * indicator and unregisters the listener, and other ids are ignored. The breadcrumb loader
     * stays alive in that case, because it is destroyed only after it delivers rows.
     */
    private void requestFinished(int requestId) {
        if (requestId == breadcrumbsRequestId) {
            ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(
                    false);
            requestHelper.removeOnRequestFinishedListener(getRequestManager());
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        requestFinished(requestId);
    }

    /**
     * Returns null when the fragment is detached. Any id other than the two constants yields a
     * CursorLoader with no URI.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader;
        if (getActivity() == null) {
            loader = null;
        } else {
            loader = new CursorLoader(getActivity());
            switch (id) {
                case MAP_LOADER:
                    loader.setUri(DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_URI);
                    loader.setProjection(DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_PROJECTION);
                    // The trip id is matched against the ignitionCycleId column.
                    loader.setSelection("vehicleId = ? AND ignitionCycleId = ?");
                    loader.setSelectionArgs(new String[] { String.valueOf(vehicleId),
                            String.valueOf(tripId) });
                    break;
                case BREADCRUMBS_LOADER:
                    // Needs the tripStartEndTime set by loadTripDetails. The URI selects this
                    // vehicle's breadcrumbs between the trip's start and end times.
                    long tripVehicleId = vehicleId;
                    long tripStartTime = tripStartEndTime.startTime;
                    long tripEndTime = tripStartEndTime.endTime;
                    Uri contentUri = DelphiObuContent.TripBreadcrumbLocation
                            .buildStartEndTimeUri(tripVehicleId, tripStartTime, tripEndTime);
                    loader.setUri(contentUri);
                    loader.setProjection(DelphiObuContent.TripBreadcrumbLocation.PROJECTION);
                    // Sorting by ascending observation time makes the polyline follow the route in
                    // driving order.
                    loader.setSortOrder("date_observed ASC");
                    break;
                default:
                    break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
        switch (objectLoader.getId()) {
            case MAP_LOADER:
                loadTripDetails(cursor);

                // Trip locations loaded. Remove the loader
                getLoaderManager().destroyLoader(MAP_LOADER);

                break;
            case BREADCRUMBS_LOADER:
                // A null cursor or a missing map library leaves the loader in place with nothing
                // drawn. An empty cursor means the provider has no breadcrumbs yet, so a download
                // starts and the loader is kept rather than destroyed.
                if (cursor != null && isMapLibraryAvailable()) {
                    if (cursor.moveToFirst()) {
                        addBreadcrumbsToMap(tripBreadcrumbFetcher.loadBreadcrumbLocations(cursor));

                        // Breadcrumbs loaded into the map. Remove the loader
                        getLoaderManager().destroyLoader(BREADCRUMBS_LOADER);
                    } else {
                        downloadTripBreadcrumbs();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> objectLoader) {
        // Only a reset of MAP_LOADER clears the map, which removes the pins, the breadcrumbs and
        // the path together.
        if (objectLoader.getId() == MAP_LOADER) {
            GoogleMap map = getMap();
            if (map != null) {
                map.clear();
            }
        }
    }

    private void refreshBreadcrumbVisibility(CameraPosition cameraPosition) {
        // Visibility toggles only when the zoom crosses the threshold. Zoom 11 to 13 shows the
        // dots, 13 to 12 hides them, and 13 to 15 changes nothing.
        if (breadcrumbsVisible && cameraPosition.zoom <= 12) {
            breadcrumbsVisible = false;
            setBreadcrumbsVisible(breadcrumbsVisible);
        } else if (!breadcrumbsVisible && cameraPosition.zoom > 12) {
            breadcrumbsVisible = true;
            setBreadcrumbsVisible(breadcrumbsVisible);
        }
    }

    private void setBreadcrumbsVisible(boolean visible) {
        Ln.d("set breadcrumbs visibility '%s'", visible);
        // Uses the same lock as addBreadcrumbsToMap, so a toggle never walks the list while
        // markers are being added.
        synchronized (breadcrumbMarkers) {
            for (Marker breadcrumb : breadcrumbMarkers) {
                breadcrumb.setVisible(visible);
            }
        }
    }

    /**
     * Walks every MAP_LOADER row, and each row must carry a locationType of START or END. Each
     * row's observation time goes into tripStartEndTime even if its coordinate is invalid, but the
     * pins and camera bounds use only valid coordinates. A null or empty cursor, or a missing map,
     * does nothing and leaves tripStartEndTime unchanged.
     */
    private void loadTripDetails(Cursor cursor) {
        double latitude;
        double longitude;
        LocationType type;
        String address;
        GoogleMap map = getMap();

        if (cursor != null && cursor.moveToFirst() && map != null) {

            int markers = 0;
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            // Replaced on every load, so times from an earlier cursor are not reused.
            tripStartEndTime = new TripStartEndTime();
            tripStartEndTime.vehicleId = vehicleId;

            while (!cursor.isAfterLast()) {
                type = getLocationType(cursor);
                latitude = getLatitude(cursor);
                longitude = getLongitude(cursor);
                address = getAddress(cursor);

                switch (type) {
                    case START:
                        tripStartEndTime.startTime = getDateObserved(cursor);
                        break;

                    case END:
                        tripStartEndTime.endTime = getDateObserved(cursor);
                        break;

                    default:
                        break;
                }

                // A later START or END row overwrites tripStart or tripEnd, leaving the earlier
                // pin on the map.
                if (LatLonUtil.isValidCoordinate(new LatLon(latitude, longitude))) {
                    if (LocationType.START.equals(type)) {
                        tripStart = map.addMarker(new MarkerOptions().position(
                                new LatLng(latitude, longitude))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.obu__tripmap_pin_green))
                                .title(getString(R.string.obu__dialog_dashboard_recentTrips_recentTripDetails_mapStartTrip)).snippet(address).visible(true).draggable(false));
                    } else if (LocationType.END.equals(type)) {
                        tripEnd = map.addMarker(new MarkerOptions().position(
                                new LatLng(latitude, longitude))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.obu__tripmap_pin_red))
                                .title(getString(R.string.obu__dialog_dashboard_recentTrips_recentTripDetails_mapEndTrip)).snippet(address).visible(true).draggable(false));
                    }

                    boundsBuilder.include(new LatLng(latitude, longitude));

                    markers++;
                }

                cursor.moveToNext();
            }

            // newLatLngBounds with only a padding throws IllegalStateException if the map has not
            // been laid out yet. That case is ignored and the camera stays where it is.
            if (markers > 0) {
                try {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                            150));
                } catch (IllegalStateException e) {
                }
            }

            // Breadcrumbs are queried only when the collected times pass isValid.
            if (tripStartEndTime.isValid()) {
                // Start the breadcrumbs load into the map
                getLoaderManager().restartLoader(BREADCRUMBS_LOADER, null, this);
            }
        }
    }

    /**
     * The path runs from the start pin through the breadcrumbs to the end pin. A breadcrumb joins
     * the path only if it is more than a metre from the previous breadcrumb, but every breadcrumb
     * gets a marker. The camera then animates to the breadcrumbs' bounds, not the pins'.
     */
    private void addBreadcrumbsToMap(final List<LatLon> breadcrumbLocations) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        BitmapDescriptor breadcrumbIconDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_breadcrumb);
        PolylineOptions path = new PolylineOptions();
        path.color(getResources().getColor(R.color.obu__breadcrumbs_path_color));
        path.visible(true);
        path.geodesic(true);
        // zIndex 5 draws the path above overlays with a lower z-index.
        path.zIndex(5);

        if (tripStart != null) {
            path.add(tripStart.getPosition());
        }

        synchronized (breadcrumbMarkers) {
            // Starting at (0,0) means the first breadcrumb joins the path unless it lies within a
            // metre of that point.
            LatLon previousLocation = new LatLon(0, 0);
            for (LatLon location : breadcrumbLocations) {
                LatLng locationLatLng = new LatLng(location.latitude, location.longitude);
                builder.include(locationLatLng);

                if (LatLonUtil.isMoreThanOneMetreApart(location, previousLocation)) {
                    path.add(locationLatLng);
                }

                MarkerOptions breadcrumb = new MarkerOptions();
                breadcrumb.position(locationLatLng);
                // New markers follow the current zoom-based visibility.
                breadcrumb.visible(breadcrumbsVisible);
                breadcrumb.draggable(false);
                breadcrumb.icon(breadcrumbIconDescriptor);
                // A centre anchor puts the middle of the dot icon on the coordinate.
                breadcrumb.anchor(0.5f, 0.5f);
                breadcrumbMarkers.add(getMap().addMarker(breadcrumb));
                previousLocation = location;
            }
        }

        if (tripEnd != null) {
            path.add(tripEnd.getPosition());
        }

        getMap().addPolyline(path);
        getMap().animateCamera(
                CameraUpdateFactory.newLatLngBounds(builder.build(),
                        (int) getResources().getDimension(R.dimen.obu__map_bounds_padding)));
    }

    private void downloadTripBreadcrumbs() {
        // requestFinished later matches against the returned id, and onSaveInstanceState saves it.
        breadcrumbsRequestId = tripBreadcrumbFetcher.downloadTripBreadcrumbs(userId, tripStartEndTime);
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        showToast(R.string.obu__page_tripdetail_downloadBreadcrumbs, Toast.LENGTH_SHORT);
    }

    /**
     * Joins the street and city parts with ", " and skips empty ones. "1 Main St" and
     * "Springfield" give "1 Main St, Springfield", only a city gives "Springfield", and neither
     * gives an empty string.
     */
    private String getAddress(Cursor cursor) {
        String addressCityState = cursor.getString(cursor
                .getColumnIndex("addressCityState"));
        String addressNumberStreet = cursor.getString(cursor
                .getColumnIndex("addressNumberStreet"));
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(addressNumberStreet)) {
            sb.append(addressNumberStreet);
        }

        if (!TextUtils.isEmpty(addressCityState)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }

            sb.append(addressCityState);
        }
        return sb.toString();
    }

    private long getDateObserved(Cursor cursor) {
        int columnIdx = cursor.getColumnIndex("dateObserved");
        return cursor.getLong(columnIdx);
    }

    private double getLongitude(Cursor cursor) {
        return cursor.getDouble(cursor.getColumnIndex("longitude"));
    }

    private double getLatitude(Cursor cursor) {
        return cursor.getDouble(cursor.getColumnIndex("latitude"));
    }

    /**
     * Upper-cases the text first, so "start" maps to START. Null or empty text throws
     * IllegalArgumentException, and any other unknown value makes valueOf throw one too.
     */
    private LocationType getLocationType(Cursor cursor) {
        String locationTypeString = cursor.getString(cursor
                .getColumnIndex("locationType"));
        if (TextUtils.isEmpty(locationTypeString)) {
            throw new IllegalArgumentException("Invalid LocationType string loaded from cursor "
                    + locationTypeString);
        }

        return LocationType.valueOf(locationTypeString.toUpperCase());
    }

    /**
     * The kinds of row MAP_LOADER returns; loadTripDetails picks the pins and the times by them.
     */
    public enum LocationType {
        START, END
    }
}
