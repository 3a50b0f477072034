/*
 * Shows the user's vehicles, geofences, the phone's own position and a route to a chosen vehicle
 * on a Baidu map, and acts as the view for three presenters and a camera manager that decide what
 * is shown. Lifecycle callbacks drive the setup. When the map exists, onActivityCreated attaches
 * the camera manager and initialises the presenters with a copy of the arguments. onResume starts
 * location updates and attaches the presenters, onPause undoes both, and onDestroy releases them.
 * Domain positions become integer microdegree GeoPoints and go through the GCJ-02 to BD-09
 * conversion before they reach the map. Menu events, request results and marker taps go to the
 * presenters, which call back through the view interfaces to update the map, the sliding bottom
 * panel and the action bar.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvono.delphi.obu.DelphiApplication;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceCircleOverlay;
import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceItemizedOverlay;
import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceOverlayItem;
import com.jalvono.delphi.obu.ui.chinamap.map.location.BDMyLocationOverlay;
import com.jalvono.delphi.obu.ui.chinamap.map.vehicleoverlay.BDVehicleMarkerOverlayItem;
import com.jalvono.delphi.obu.ui.chinamap.maps.AbstractSupportChinaMapFragment;
import com.jalvono.delphi.obu.ui.chinamap.util.ChinaMapUtils;
import com.jalvono.delphi.obu.ui.map.TouchableWrapper;
import com.jalvono.delphi.obu.ui.map.geofence.GeofenceListActivity;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;
import com.jalvono.delphi.obu.util.JalvonoMath;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.util.Ln;

public class BaiduLocationFragment extends AbstractSupportChinaMapFragment implements CameraUpdaterView, GeofenceMarkerView, LiveTrackingView,
        LocationMarkerView {

    /**
     * Stores the bundle as the fragment arguments. onActivityCreated later copies them and passes
     * the copy to the three presenters.
     */
    public static Fragment newInstance(Bundle args) {
        BaiduLocationFragment baiduLocationFragment = new BaiduLocationFragment();
        baiduLocationFragment.setArguments(args);
        return baiduLocationFragment;
    }

    @Inject
    private Tracker tracker;

    /**
     * The three injected presenters share one lifecycle. Each is initialised in onActivityCreated,
     * attached in onResume, detached in onPause and destroyed in onDestroy. Menu callbacks reach
     * all three, while request results reach only the location marker and live tracking
     * presenters.
     */
    @Inject
    private GeofenceMarkerPresenter geofenceMarkerPresenter;

    @Inject
    private DelphiRequestHelper requestHelper;

    @Inject
    private LocationMarkerPresenter locationMarkerPresenter;

    @Inject
    private LiveTrackingPresenter liveTrackingPresenter;

    @Inject
    private UserConfigurationManager userConfigurationManager;

    /**
     * Camera requests from the presenters are delegated here. It is attached in onActivityCreated,
     * but only when the map exists, and it is detached in onDestroy. A one-finger pan turns its
     * follow-vehicle mode off.
     */
    @Inject
    private MapCameraManager mapCameraManager;

    /**
     * The map view built by the superclass's onCreateView. It is nested inside the layout's
     * mapsContainer rather than used as the fragment root.
     */
    private View mapView;
    private SlidingUpPanelLayout slidingLayout;
    /**
     * Created once per onCreateView as a VehiclesItemizedOverlay. Each addVehicleOverlaysToMap
     * call empties and refills it rather than replacing it, and activateSelectedMarker depends on
     * that concrete type when it casts.
     */
    private ItemizedOverlay vehiclesItemizedOverlay;

    /**
     * Registered with the location client only once, when enableMyLocationOverlay first builds the
     * client.
     */
    private MyLocationListener myListener = new MyLocationListener();
    private LocationClient locationClient;

    /**
     * Each geofence circle is its own map overlay, unlike the markers, which share
     * geofenceMarkerManageOverlay. The list lets every circle be taken off the map one by one. It
     * stays null until the first geofence load.
     */
    private List<BDGeofenceCircleOverlay> geofenceCircleManageOverlay;
    private BDGeofenceItemizedOverlay geofenceMarkerManageOverlay;
    /**
     * Stays null until the location listener accepts its first fix. isMyLocationAvailable and
     * startNavigateToVehicleActivity both treat null as having no own position.
     */
    private BDMyLocationOverlay myLocationOverlay = null;
    /**
     * Built together with the location client and then updated in place on every accepted fix, so
     * the overlay always receives the same object.
     */
    private LocationData locData = null;
    /**
     * The route drawn by the most recent search result. It is taken off the map before the next
     * route is added, so at most one route from this field is shown.
     */
    private RouteOverlay shownRouteOverlay;
    /**
     * Holds the vehicle items in the order they were added to vehiclesItemizedOverlay.
     * activateSelectedMarker uses an item's position in this list as its tap index.
     */
    private final List<BDVehicleMarkerOverlayItem> vehicleOverlayItems = new ArrayList<BDVehicleMarkerOverlayItem>();
    /**
     * Maps each marker item back to the presenter's VehicleOverlay, so a tap can be reported in
     * domain terms. It is cleared and rebuilt together with vehicleOverlayItems.
     */
    private Map<BDVehicleMarkerOverlayItem, VehicleOverlay> vehicleOverlayLookup = new HashMap<BDVehicleMarkerOverlayItem, VehicleOverlay>();

    /**
     * Recorded by enableEmergencyCallMenuItem and applied when the options menu is created. The
     * defaults keep the item hidden with an empty title.
     */
    private boolean emergencyCallEnabled = false;
    private String emergencyCallLabel = "";

    /**
     * The last menu given to onCreateOptionsMenu. It stays null until then, and
     * setSnapShotInProgress checks for that.
     */
    private Menu actionBarMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen view is sent once per fragment creation, not on every resume.
        tracker.send(new AppView("Location Screen"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The order matters. addMapView builds the layout every later step searches, and the
    	// vehicle overlay needs getMap(). The returned TouchableWrapper becomes the fragment root,
    	// so later getView().findViewById calls search inside it.
    	View view = addMapView(inflater, container, savedInstanceState);
    	addVehicleItemizedOverlay();
    	addSlidingPanel(view);
    	addPanelButtonClickListers(view);
    	addUnknownLocationBannerClickListener(view);
        return getTouchableWrapper(view);
    }
    
    private void addVehicleItemizedOverlay(){
    	// A fresh overlay with the default marker drawable. It starts with no items until
    	// addVehicleOverlaysToMap fills it.
    	vehiclesItemizedOverlay = new VehiclesItemizedOverlay(getResources().getDrawable(R.drawable.marker_default), getMap());
    }

    /**
     * Wraps the view in a <code>TouchableWrapper</code> so that panning the map with fewer than two
     * pointers turns off follow-vehicle mode.
     */
    public TouchableWrapper getTouchableWrapper(View view) {
        TouchableWrapper touchableWrapper = new TouchableWrapper(getActivity());
        touchableWrapper.setUpdateMapAfterUserInteractionListener(new TouchableWrapper.UpdateMapAfterUserInteractionListener() {
            @Override
            public void onUpdateMapAfterUserInteraction(int numPointers) {
                // A one-finger drag (numPointers 1) counts as a pan and drops follow-vehicle mode.
                // A two-finger gesture such as a pinch (2) leaves the mode as it is.
                if (numPointers < 2) {
                    onMapPanned();
                }
            }
        });
        touchableWrapper.addView(view);
        return touchableWrapper;
    }
    
    private void onMapPanned() {
        mapCameraManager.setFollowVehicleMode(false);
    }

    private View addMapView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The superclass creates the map view first, and it is then nested in mapsContainer of the
        // Baidu location layout. If inflate yields null, the map view is not placed and null is
        // returned.
        mapView = super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_location_baidu, container, false);
        if (view != null) {
            ViewGroup fl = (ViewGroup) view.findViewById(R.id.mapsContainer);

            fl.addView(mapView);
        }
        return view;
    }
    
    private void addSlidingPanel(View view){
    	// Kept in a field so that closeSlidingPanel and expandSlidingPanel can move the panel
    	// later.
    	slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        configureSlidingPanel(slidingLayout);
    }
    
    protected void configureSlidingPanel(SlidingUpPanelLayout slidingLayout) {
        this.slidingLayout = slidingLayout;
        // A color of 0 is fully transparent, so the covered map is not dimmed. The layout is disabled
        // so the user cannot drag the panel; it moves only through collapsePanel and
        // anchorPanel.
        slidingLayout.setCoveredFadeColor(0);
        slidingLayout.setEnabled(false);
    }
    
    private void addPanelButtonClickListers(View view){
        // The three bottom-panel buttons pass user intent straight to the presenters. Which of
        // them is visible at a given moment is decided by setLayoutVisibilities.
        view.findViewById(R.id.bottom_panel_unselect_vehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationMarkerPresenter.hideHighlightedVehicle();
            }
        });

        view.findViewById(R.id.bottom_panel_select_vehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationMarkerPresenter.selectHighlightedVehicle();
            }
        });

        view.findViewById(R.id.bottom_panel_stop_tracking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveTrackingPresenter.disableLiveTracking();
            }
        });
    }
    
    private void addUnknownLocationBannerClickListener(View view){
    	// The banner is made visible and given its text by showUnknownLocationBanner, and hidden
    	// by hideUnknownLocationBanner.
    	view.findViewById(R.id.unknown_locations_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationMarkerPresenter.showUnknownVehicleLocationsDialog();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a map, nothing here runs. There is then no options menu, the camera manager
        // stays detached and the presenters are not initialised, yet onResume still attaches the
        // presenters.
        if (isMapLibraryAvailable()) {
            setHasOptionsMenu(true);
            mapCameraManager.attach(this);

            // All three presenters receive the same copied bundle.
            Bundle arguments = bundleArguments();
            geofenceMarkerPresenter.init(arguments);
            locationMarkerPresenter.init(arguments);
            liveTrackingPresenter.init(arguments);
        }
    }

    private Bundle bundleArguments() {
        // A new Bundle filled with putAll, so keys the presenters add to the copy do not appear in
        // the fragment's own arguments.
        Bundle arguments = new Bundle();
        arguments.putAll(getArguments());
        return arguments;
    }

    public void enableMyLocationOverlay() {
        // The client is built lazily, once, and reused across resumes. With a scan span of 15000
        // ms, a fix arrives about every 15 seconds while the client runs.
        if (locationClient == null) {
            locationClient = new LocationClient(getActivity());
            locData = new LocationData();
            locationClient.registerLocationListener(myListener); // registers a listener for location updates
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// Open GPS
            option.setCoorType("bd09ll"); // sets the coordinate type to return: Baidu BD09 lat/lon coordinates
            option.setScanSpan(15000);// sets location polling interval in ms
            locationClient.setLocOption(option);// use these settings
        }

        // The started check keeps a repeated onResume from calling start on a client that is
        // already running.
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
    }

    public void disableMyLocationOverlay() {
        // Only stops updates. The client, its listener and any my-location overlay already on the
        // map stay, ready for the next enableMyLocationOverlay.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is saved so setSnapShotInProgress can swap the snapshot item's action view
        // later.
        actionBarMenu = menu;
        inflater.inflate(R.menu.multi_location_options_menu, menu);

        // enableEmergencyCallMenuItem only records its values. The title and visibility set here
        // are what reach the menu, each time it is created.
        MenuItem emergencyCallMenuItem = actionBarMenu.findItem(R.id.menu_emergency_call);
        emergencyCallMenuItem.setTitle(emergencyCallLabel);
        emergencyCallMenuItem.setVisible(emergencyCallEnabled);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Every presenter gets a chance to adjust item state before the menu is shown.
        geofenceMarkerPresenter.onPrepareOptionsMenu(menu);
        locationMarkerPresenter.onPrepareOptionsMenu(menu);
        liveTrackingPresenter.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The check short-circuits. The first presenter that returns true for the item id ends the
        // chain, later presenters are not asked, and the superclass handles the item only when
        // none of them does.
        boolean consumed = geofenceMarkerPresenter.onOptionsItemSelected(item.getItemId())
                || locationMarkerPresenter.onOptionsItemSelected(item.getItemId())
                || liveTrackingPresenter.onOptionsItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);

        // The menu is invalidated whether or not the item was consumed, so state changed by a
        // presenter shows on the next prepare pass.
        invalidateOptionsMenu();

        return consumed;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While resumed, the superclass's request manager is registered so onRequestSuccessful and
        // onRequestFailed receive results. onPause unregisters it as its last step.
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // Location updates start before the presenters attach, and onPause stops them before the
        // presenters detach.
        enableMyLocationOverlay();

        geofenceMarkerPresenter.attach(this);
        locationMarkerPresenter.attach(this);
        liveTrackingPresenter.attach(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        disableMyLocationOverlay();

        geofenceMarkerPresenter.detach();
        locationMarkerPresenter.detach();
        liveTrackingPresenter.detach();

        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenters are destroyed after super.onDestroy, and the camera manager is detached
        // last.
        geofenceMarkerPresenter.destroy();
        locationMarkerPresenter.destroy();
        liveTrackingPresenter.destroy();
        mapCameraManager.detach();
    }

    public boolean isMapLibraryAvailable() {
        // A non-null getMap() is the test used by onActivityCreated, addVehicleOverlaysToMap and
        // addGeofenceOverlaysToMap before they touch the map.
        return getMap() != null;
    }

    @Override
    public void addVehicleOverlaysToMap(List<VehicleOverlay> vehicleOverlays) {
        if (isMapLibraryAvailable()) {
            // This is a full rebuild. The lookup is cleared, the overlay is taken off the map and
            // emptied, and items are rebuilt in input order, so three VehicleOverlays become items
            // 0, 1 and 2. The overlay is then added back to the map, which is refreshed.
            vehicleOverlayLookup.clear();
            clearVehicleOverlaysFromMap();
            createVehicleOverlayItems(vehicleOverlays);

            for (OverlayItem overlayItem : vehicleOverlayItems) {
                vehiclesItemizedOverlay.addItem(overlayItem);
            }

            getMap().getOverlays().add(vehiclesItemizedOverlay);
            getMap().refresh();

            // The menu is invalidated so the presenters' onPrepareOptionsMenu runs again with the
            // new set of vehicles.
            invalidateOptionsMenu();
        }
    }

    private void clearVehicleOverlaysFromMap() {
        // The overlay is removed from the map and emptied, and the parallel list is cleared. The
        // lookup is cleared separately by the caller.
        getMap().getOverlays().remove(vehiclesItemizedOverlay);
        vehiclesItemizedOverlay.removeAll();
        vehicleOverlayItems.clear();
    }

    /**
     * Translates our generic VehicleOverlay items into BD09-friendly BaiduVehicleOverlays.
     */
    private void createVehicleOverlayItems(List<VehicleOverlay> vehicleOverlays) {
        // Each VehicleOverlay yields exactly one item, which is appended to the ordered list and
        // keyed in the lookup.
        for (VehicleOverlay vehicleOverlay : vehicleOverlays) {
            BDVehicleMarkerOverlayItem item = createBaiduVehicleOverlay(vehicleOverlay);
            vehicleOverlayItems.add(item);
            vehicleOverlayLookup.put(item, vehicleOverlay);
        }
    }

    /**
     * Creates and returns a BaiduVehicleOverlay.
     */
    private BDVehicleMarkerOverlayItem createBaiduVehicleOverlay(VehicleOverlay vo) {

        // Degrees become integer microdegrees by multiplying by 1E6 and casting, which truncates:
        // 31.2304567 gives 31230456. The GeoPoint is then converted from GCJ-02 to BD-09 before
        // the item is built with the activity and map.
        return new BDVehicleMarkerOverlayItem.Builder().vehicleId(vo.getVehicleId())
                .selectionState(vo.getVehicleSelectionState()).highlightingState(vo.getVehicleHighlightingState())
                .name(vo.getName()).description(vo.getDescription())
                .location(ChinaMapUtils.convertFromGCJ02ToBaidu09(new GeoPoint((int) (vo.getLocation().latitude * 1E6),(int) (vo.getLocation().longitude * 1E6)))).address(vo.getAddress())
                .speed(vo.getSpeed()).heading(vo.getHeading()).precisionRadius(vo.getPrecisionRadius()).build(getActivity(), getMap());
    }

    @Override
    public void addGeofenceOverlaysToMap(List<Geofence> geofences) {
        if (isMapLibraryAvailable()) {
            // Old geofence overlays are removed before the new ones are added, and the map is
            // refreshed once at the end rather than per geofence.
            removeAllGeofenceOverlays();
            addGeofenceOverlays(geofences);
            getMap().refresh();
        }
    }

    private void addGeofenceOverlays(List<Geofence> geofences) {
        // The screen density is needed to turn the marker balloon's dp offset into pixels.
        float density = getDisplayDensity();
        // Both geofence managers are rebuilt on every load, and any previous ones are taken off
        // the map first.
        initGeofenceOverlayManger(density);
        for (Geofence geofence : geofences) {
            addGeofenceOverlay(geofence);
        }
    }

    private void initGeofenceOverlayManger(float density) {
        createGeoFenceItemizedOverlay(density);
        createGeoFenceCircleManageOverlay();

    }

    private void addGeofenceOverlay(Geofence geofence) {
        // Assuming that we are only dealing with circular geofences, the 0'th element will be the centre.
        LatLon centerPoint = geofence.outline.get(0);
        // The centre becomes microdegrees and is then converted to BD-09. The marker and the
        // circle both use this same converted point, together with the radius in metres.
        GeoPoint geofenceGeoPoint = new GeoPoint((int) (centerPoint.latitude * 1e6), (int) (centerPoint.longitude * 1e6));
        geofenceGeoPoint = ChinaMapUtils.convertFromGCJ02ToBaidu09(geofenceGeoPoint);

        // Nothing is drawn for a disabled geofence, or when the user configuration hides geofences
        // on the map, although the centre is still computed.
        if (geofence.enabled && userConfigurationManager.shouldShowGeofencesOnMap()) {
            BDGeofenceOverlayItem overlayItemMarker = createGeofenceOverlayItemMarker(geofence.geofenceId, geofence.name,
                    geofence.type, true, geofence.radiusMeters, geofenceGeoPoint);

            BDGeofenceCircleOverlay overlayItemCircle = createGeofenceOverlayItemCircle(geofence.geofenceId, true,
                    geofence.radiusMeters, geofenceGeoPoint);
            attachNewGeofenceOverlayToMap(overlayItemMarker, overlayItemCircle);
        }
    }

    public void attachNewGeofenceOverlayToMap(BDGeofenceOverlayItem overlayItemMarker, BDGeofenceCircleOverlay overlayItemCircle) {
        // The marker goes into the manager twice: through addOverlay into its own list, which
        // removeGeofenceMarkerManageOverlay clears, and through addItem as a drawable item. The
        // circle is tracked in the list for later removal.
        geofenceMarkerManageOverlay.addOverlay(overlayItemMarker);
        geofenceCircleManageOverlay.add(overlayItemCircle);
        // The map's overlay list is changed only while holding the map's monitor, matching the two
        // removal methods.
        synchronized (getMap()) {
            MapView baiduMapView = getMap();
            geofenceMarkerManageOverlay.addItem(overlayItemMarker);
            // The contains check adds the shared marker manager to the map only once, while every
            // circle is added as its own map overlay.
            if (!baiduMapView.getOverlays().contains(geofenceMarkerManageOverlay)) {
                baiduMapView.getOverlays().add(geofenceMarkerManageOverlay);
            }
            baiduMapView.getOverlays().add(overlayItemCircle);
        }
    }
    
    public BDGeofenceCircleOverlay createGeofenceOverlayItemCircle(int geofenceID, boolean visible,
            int fenceRadius, GeoPoint geofenceGeoPoint) {
        // Each circle overlay is bound to the current activity and map and keeps the geofence id,
        // visibility and radius.
        return new BDGeofenceCircleOverlay(getActivity(), getMap(), geofenceID, visible, fenceRadius,
                geofenceGeoPoint);
    }

    public BDGeofenceOverlayItem createGeofenceOverlayItemMarker(int geofenceID, String geofenceName, Geofence.Type geofenceType, boolean visible,
            int fenceRadius, GeoPoint geofenceGeoPoint) {
        // The marker graphic is attached with the current activity before the item is returned.
        BDGeofenceOverlayItem overlayItemMarker = new BDGeofenceOverlayItem(geofenceID, geofenceName, geofenceType, visible, fenceRadius,
                geofenceGeoPoint);
        overlayItemMarker.addGeofenceMarker(getActivity());
        return overlayItemMarker;
    }

    private void createGeoFenceItemizedOverlay(float density) {
        // A previous manager is taken off the map and emptied before being replaced, so no stale
        // marker layer is left behind.
        if (geofenceMarkerManageOverlay != null) {
            removeGeofenceMarkerManageOverlay();
        }

        geofenceMarkerManageOverlay = new BDGeofenceItemizedOverlay(getResources().getDrawable(R.drawable.geofence_marker), getMap());

        // Balloon offset of 35dp, converted to pixels
        int balloonOffsetPx = (int) (35 * density + 0.5);
        // Adding 0.5 before the cast rounds to the nearest pixel. At density 2.0, 35 × 2.0 + 0.5 =
        // 70.5, which gives 70 px. At density 1.5, 35 × 1.5 + 0.5 = 53.0, which gives 53 px.
        geofenceMarkerManageOverlay.setBalloonBottomOffset(balloonOffsetPx);
    }

    private void createGeoFenceCircleManageOverlay() {

        // Old circles are taken off the map before the list is replaced by a new, empty one.
        if (geofenceCircleManageOverlay != null) {
            removeGeofenceCircleManageOverlay();
        }

        geofenceCircleManageOverlay = new ArrayList<BDGeofenceCircleOverlay>();
    }

    public void removeAllGeofenceOverlays() {

        // Before the first geofence load, both managers are still null, so there is nothing to
        // remove.
        if (geofenceMarkerManageOverlay != null) {
            removeGeofenceMarkerManageOverlay();
        }

        if (geofenceCircleManageOverlay != null) {
            removeGeofenceCircleManageOverlay();
        }

    }

    private void removeGeofenceCircleManageOverlay() {
        synchronized (getMap()) {
            // Every tracked circle is removed from the map's overlays, and then the list is
            // emptied.
            for (BDGeofenceCircleOverlay geofenceCircleOverlay : geofenceCircleManageOverlay) {
                getMap().getOverlays().remove(geofenceCircleOverlay);
            }
            geofenceCircleManageOverlay.clear();
        }
    }

    private void removeGeofenceMarkerManageOverlay() {
        synchronized (getMap()) {
            // The marker layer comes off the map, its own overlay list is cleared if present, and
            // all its items are removed.
            getMap().getOverlays().remove(geofenceMarkerManageOverlay);
            if (geofenceMarkerManageOverlay.getOverlays() != null) {
                geofenceMarkerManageOverlay.getOverlays().clear();
            }
            geofenceMarkerManageOverlay.removeAll();
        }
    }

    @Override
    public void startGeofenceListActivity(Bundle arguments) {
        GeofenceListActivity.startActivity(getActivity(), arguments);
    }

    @Override
    public LatLon getCameraPosition() {
        // The current map centre and zoom level are combined into one LatLon by
        // ChinaMapUtils.geoPointToLatLon.
        return ChinaMapUtils.geoPointToLatLon(getMap().getMapCenter(), getMap().getZoomLevel());
    }

    @Override
    public void activateSelectedMarker(String vehicleId) {
        // pos advances for every item, so it equals the item's index. With ids [A, B, C] and
        // vehicleId B, onTap(1) runs. Every item whose id matches triggers a tap.
        int pos = 0;
        for (BDVehicleMarkerOverlayItem overlay : vehicleOverlayItems) {
            if (overlay.getVehicleId().equals(vehicleId)) {
                ((VehiclesItemizedOverlay) vehiclesItemizedOverlay).simulateTap(pos);
            }
            pos++;
        }
    }

    @Override
    public void setCurrentVehicleLiveTracking(boolean state) {
        locationMarkerPresenter.showLiveTrackingMarker(state);
    }

    @Override
    public void closeSlidingPanel() {
        // Collapsing and anchoring are the only ways the panel moves, because
        // configureSlidingPanel disables dragging.
        slidingLayout.collapsePanel();
    }

    @Override
    public void expandSlidingPanel() {
        slidingLayout.anchorPanel();
    }

    @Override
    public void showSelectedVehiclePanel() {
        // Selected vehicle: shows the selected-vehicle section and the location section, and hides
        // the select, unselect, live tracking and stop-tracking views.
        setLayoutVisibilities(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    @Override
    public void showLiveTrackingPanel() {
        // Live tracking: shows only the live tracking section and the stop-tracking button.
        setLayoutVisibilities(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
    }

    @Override
    public void showUnselectedVehiclePanel() {
        // Unselected vehicle: shows the select and unselect buttons and the location section, and
        // hides the selected-vehicle and tracking views.
        setLayoutVisibilities(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
    }

    private void setLayoutVisibilities(int selectedVehiclePanel, int selectVehicle, int unselectVehicle, int location, int liveTracking,
            int stopTracking) {
        // The arguments map in order to the selected-vehicle panel, the select button, the
        // unselect button, the location section, live tracking and stop tracking. The views are
        // looked up under getView(), so this needs a created view.
        getView().findViewById(R.id.bottom_panel_selected_vehicle).setVisibility(selectedVehiclePanel);
        getView().findViewById(R.id.bottom_panel_select_vehicle).setVisibility(selectVehicle);
        getView().findViewById(R.id.bottom_panel_unselect_vehicle).setVisibility(unselectVehicle);
        getView().findViewById(R.id.bottom_panel_location).setVisibility(location);
        getView().findViewById(R.id.bottom_panel_live_tracking).setVisibility(liveTracking);
        getView().findViewById(R.id.bottom_panel_stop_tracking).setVisibility(stopTracking);
    }

    @Override
    public void setSlidingPanelText(String locationName, String locationDescription, String locationAddress) {
        // The three texts are written into the bottom panel's name, description and address views.
        TextView name = (TextView) getView().findViewById(R.id.bottom_panel_name);
        name.setText(locationName);
        TextView description = (TextView) getView().findViewById(R.id.bottom_panel_description);
        description.setText(locationDescription);
        TextView address = (TextView) getView().findViewById(R.id.bottom_panel_address);
        address.setText(locationAddress);
    }

    @Override
    public void updateCountdownLabel(String value) {
        // This label, like the speed and heading labels, is found through the activity's view
        // hierarchy rather than the fragment's own view.
        TextView countdownLabel = (TextView) getActivity().findViewById(R.id.countdown_label);
        countdownLabel.setText(value);
    }

    @Override
    public void setSpeedLabel(String speed) {
        TextView speedTextView = (TextView) getActivity().findViewById(R.id.speed_label);
        speedTextView.setText(speed);
    }

    @Override
    public void setHeadingLabel(String heading) {
        TextView headingTextView = (TextView) getActivity().findViewById(R.id.heading_label);
        headingTextView.setText(heading);
    }

    @Override
    public void showUnknownLocationBanner(List<Vehicle> vehiclesWithUnknownLocation, int vehiclesCount) {
        // The message is built from the vehicles with unknown locations and the total vehicle
        // count, and the banner is then made visible.
        Button banner = (Button) getView().findViewById(R.id.unknown_locations_banner);

        String messageToShow = MapUtil.generateVehicleLocationsUnknownMessage(getActivity(), vehiclesWithUnknownLocation, vehiclesCount);

        banner.setText(messageToShow);
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUnknownLocationBanner() {
        getView().findViewById(R.id.unknown_locations_banner).setVisibility(View.GONE);
    }

    @Override
    public void onLiveTrackingStarted() {
        // Live tracking start is passed to the camera manager, which decides how the camera
        // reacts.
        mapCameraManager.liveTrackingStarted();
    }

    @Override
    public void updateCamera(List<VehicleOverlay> vehicleOverlays, VehicleOverlay selectedVehicle) {
        mapCameraManager.updateCamera(vehicleOverlays, selectedVehicle);
    }

    @Override
    public void setFollowVehicleMode(boolean followVehicleModeActive) {
        mapCameraManager.setFollowVehicleMode(followVehicleModeActive);
    }

    @Override
    public void setFollowVehicleModeAndUpdate(boolean followVehicleModeActive) {
        // Turning follow mode on moves the camera to the current vehicle, and turning it off moves
        // it to show all vehicles.
        setFollowVehicleMode(followVehicleModeActive);
        if (followVehicleModeActive) {
            mapCameraManager.goToCurrentVehicle();
        } else {
            mapCameraManager.goToAllVehicles();
        }
    }

    @Override
    public void zoomToVehiclesOnNextUpdate() {
        // Only marks that a zoom is needed. The zoom itself happens on a later camera update.
        mapCameraManager.setZoomNecessary();
    }

    @Override
    public void moveCameraToOverlay(VehicleOverlay vehicleOverlay) {
        // Moves to a fixed zoom of 17 with an animation. animateCameraToOverlay uses this same
        // path.
        GeoPoint geoPoint = ChinaMapUtils.latLonToGeoPoint(vehicleOverlay.getLocation());
        ChinaMapUtils.animateToGeoPoint(getMap(), ChinaMapUtils.convertFromGCJ02ToBaidu09(geoPoint), 17.0F);
    }

    @Override
    public void animateCameraToOverlay(VehicleOverlay vehicleOverlay) {
        moveCameraToOverlay(vehicleOverlay);
    }

    @Override
    public void centreCameraOnOverlay(VehicleOverlay vehicleOverlay) {
        GeoPoint geoPoint = ChinaMapUtils.latLonToGeoPoint(vehicleOverlay.getLocation());
        // Centres on the vehicle but keeps the current zoom level, unlike moveCameraToOverlay.
        ChinaMapUtils.animateToGeoPoint(getMap(), ChinaMapUtils.convertFromGCJ02ToBaidu09(geoPoint), getMap().getZoomLevel());
    }

    @Override
    public void animateCameraToVehicles() {
        try {
            // The points come from the built items, so they are already in BD-09. With no
            // vehicles, an empty list is passed to zoomInBounds.
            List<GeoPoint> list = new ArrayList<GeoPoint>();

            for (OverlayItem vehicleOverlay : vehicleOverlayItems) {
                list.add(vehicleOverlay.getPoint());
            }
            ChinaMapUtils.zoomInBounds(getMap(), list);
        } catch (Exception e) {
            // failures while zooming to the vehicle bounds are ignored
        }

    }

    @Override
    public void moveCameraToCoordinates(LatLon coords) {
        // Jumps without animation, using the zoom level carried by the coordinates.
        GeoPoint geoPoint = ChinaMapUtils.latLonToGeoPoint(coords);
        ChinaMapUtils.moveToGeoPoint(getMap(), ChinaMapUtils.convertFromGCJ02ToBaidu09(geoPoint), coords.zoomLevel);
    }

    @Override
    public boolean isMyLocationAvailable() {
        // All four conditions must hold. The overlay exists only after a fix has been accepted, so
        // this stays false from resume until the first valid location arrives.
        return locationClient != null
                && myLocationOverlay != null
                && locationClient.isStarted()
                && locationClient.getLastKnownLocation() != null;
    }

    @Override
    public void refreshOverflowMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public void invalidateOptionsMenu() {
        // The menu is invalidated only when the host is an ActionBarActivity. Otherwise the call
        // does nothing.
        if (ActionBarActivity.class.isInstance(getActionBarActivity())) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void enableEmergencyCallMenuItem(boolean emergencyCallAvailable, String menuTitle) {
        // These values only reach the menu the next time onCreateOptionsMenu runs.
        emergencyCallEnabled = emergencyCallAvailable;
        emergencyCallLabel = menuTitle;
    }

    @Override
    public void setSnapShotInProgress(boolean snapShotInProgress) {
        // Before the menu exists, or when it lacks the snapshot item, nothing happens. Otherwise a
        // progress bar replaces the item's icon while a snapshot runs, and null restores it.
        if (actionBarMenu != null) {
            MenuItem menuItem = actionBarMenu.findItem(R.id.menu_snapshot);
            if (menuItem != null) {
                if (snapShotInProgress) {
                    MenuItemCompat.setActionView(menuItem, R.layout.progressbar);
                } else {
                    MenuItemCompat.setActionView(menuItem, null);
                }
            }
        }
    }

    @Override
    public void showProgressBar(final boolean visible) {

        // This logic will need to be performed on the UI thread, regardless of call location.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The host activity is read inside the Runnable, and a null result skips the
                // update.
                ActionBarActivity sfAct = getActionBarActivity();
                if (sfAct != null) {
                    sfAct.setSupportProgressBarIndeterminateVisibility(visible);
                }
            }
        });

    }

    @Override
    public void startNavigateToVehicleActivity(LatLon latlon) {
        // The start point comes from the my-location overlay data, which the location client
        // supplies as bd09ll. The vehicle position is converted from GCJ-02 to BD-09 and then back
        // to degrees by dividing by 1e6.
        if (myLocationOverlay != null && myLocationOverlay.getMyLocation() != null) {
            LocationData locHere = myLocationOverlay.getMyLocation();
            double startLat = locHere.latitude;
            double startLon = locHere.longitude;

            GeoPoint convertedLocation = ChinaMapUtils.convertFromGCJ02ToBaidu09(ChinaMapUtils.latLonToGeoPoint(latlon));
            double endLat = convertedLocation.getLatitudeE6() / 1e6;
            double endLong = convertedLocation.getLongitudeE6() / 1e6;

            // JalvonoMath.equals is called with tolerance 0.001. When either destination
            // coordinate compares equal to 0.0 this way, no route is requested and no message is
            // shown.
            Boolean endLatIsZero = JalvonoMath.equals(endLat, 0.0, 0.001);
            Boolean endLongIsZero = JalvonoMath.equals(endLong, 0.0, 0.001);

            if (!endLatIsZero && !endLongIsZero) {
                displayRouteOverlay(startLat, startLon, endLat, endLong);
            }
        } else {
            // This toast appears only when no own position has been received yet.
            Toast.makeText(getActivity().getApplicationContext(),getString(R.string.app_me_location_not_retrieved), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void removeHighlightedOverlay(VehicleOverlay highlightedVehicleOverlay) {
        // Only the marker layer loses the item. vehicleOverlayItems and the lookup keep it until
        // the next addVehicleOverlaysToMap.
        OverlayItem itemToRemove = findOverlayItem(highlightedVehicleOverlay);
        if (itemToRemove != null) {
            vehiclesItemizedOverlay.removeItem(itemToRemove);
        }
    }

    @Override
    public void changeHighlightingState(VehicleOverlay highlightedVehicleOverlay, VehicleOverlay.VehicleHighlightingState newState) {
        updateOverlayState(highlightedVehicleOverlay, newState);
    }

    private void updateOverlayState(VehicleOverlay highlightedVehicleOverlay, VehicleOverlay.VehicleHighlightingState newState) {
        // The vehicle must be among the items from the last addVehicleOverlaysToMap call, because
        // findOverlayItem returns null otherwise.
        BDVehicleMarkerOverlayItem bdVehicleMarkerOverlayItem = findOverlayItem(highlightedVehicleOverlay);
        bdVehicleMarkerOverlayItem.setVehicleHighlightingState(newState, getActivity(), getMap());
        vehiclesItemizedOverlay.updateItem(bdVehicleMarkerOverlayItem);
        getMap().refresh();
    }

    private BDVehicleMarkerOverlayItem findOverlayItem(VehicleOverlay highlightedVehicleOverlay) {
        // Matches by vehicle id, returns the first match and stops, or returns null when no item
        // has that id.
        BDVehicleMarkerOverlayItem overlayItemToUpdate = null;
        for (BDVehicleMarkerOverlayItem bdVehicleMarkerOverlayItem : vehicleOverlayItems) {
            if (bdVehicleMarkerOverlayItem.getVehicleId().equals(highlightedVehicleOverlay.getVehicleId())) {
                overlayItemToUpdate = bdVehicleMarkerOverlayItem;
                break;
            }
        }
        return overlayItemToUpdate;
    }

    private void displayRouteOverlay(final double startLat, final double startLon, final double endLat, final double endLong) {
        // A new search is created per request and initialised with the application's map manager.
        // Only the driving and walking callbacks act on results.
        MKSearch mSearch = new MKSearch();
        DelphiApplication application = (DelphiApplication)getActivity().getApplication();
        mSearch.init(application.mBMapManager, new MKSearchListener() {

            @Override
            public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
                // no op
            }

            @Override
            public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
                // no op
            }

            @Override
            public void onGetPoiDetailSearchResult(int arg0, int arg1) {
                // no op
            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
                if (iError == 4) {
                    return;
                }
                // Code 4, any other non-zero code or a null result leaves the current route and
                // camera untouched.
                if (iError != 0 || result == null) {
                    return;
                }
                RouteOverlay routeOverlay = new RouteOverlay(getActivity(), getMap());

                // The result can hold several routes to the same destination, so the first one is used.
                routeOverlay.setData(result.getPlan(0).getRoute(0));
                // The route shown before is taken off, so only the latest route is on the map.
                getMap().getOverlays().remove(shownRouteOverlay);
                shownRouteOverlay = routeOverlay;
                getMap().getOverlays().add(routeOverlay);
                getMap().refresh();

                // The map zooms to fit the route's latitude and longitude span and then animates
                // to the route's start point.
                getMap().getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
                getMap().getController().animateTo(result.getStart().pt);
            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
                // no op
            }

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {

                // The walking result is handled exactly like the driving one: the same early
                // returns, the first route of the first plan, replacement of the old route and the
                // same camera moves.
                if (iError == 4) {
                    return;
                }
                if (iError != 0 || result == null) {
                    return;
                }
                RouteOverlay routeOverlay = new RouteOverlay(getActivity(), getMap());

                // The result can hold several routes to the same destination, so the first one is used.
                routeOverlay.setData(result.getPlan(0).getRoute(0));
                // The route shown before is taken off, so only the latest route is on the map.
                getMap().getOverlays().remove(shownRouteOverlay);
                shownRouteOverlay = routeOverlay;
                getMap().getOverlays().add(routeOverlay);
                getMap().refresh();

                getMap().getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
                getMap().getController().animateTo(result.getStart().pt);
            }

            @Override
            public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
                // no op
            }

            @Override
            public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
                // no op
            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
                // no op
            }
        });

        // create the start and end nodes of the route
        MKPlanNode stNode = new MKPlanNode();
        // Both ends become microdegrees. For example, a start latitude of 31.2304 gives 31230400.
        // The start is already BD-09 from the location client, and the end was converted by the
        // caller.
        stNode.pt = new GeoPoint((int)(1e6 * startLat), (int)(1e6 * startLon));
        MKPlanNode enNode = new MKPlanNode();
        enNode.pt = new GeoPoint((int)(1e6 * endLat), (int)(1e6 * endLong));

        double distanceInMetres = ChinaMapUtils.distanceBetweenCoordinates(startLat, startLon, endLat, endLong);
        // The threshold is 500 metres. A destination 800 m away gets a driving search, while one
        // 300 m away, or exactly 500 m, gets a walking search.
        if (distanceInMetres > 500) {
            mSearch.drivingSearch("", stNode, "", enNode);
        } else {
            mSearch.walkingSearch("", stNode, "", enNode);
        }
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        // The superclass handles the result first. Then only the location marker and live tracking
        // presenters are told, and the geofence presenter is not.
        super.onRequestSuccessful(requestId, resultCode, payload);
        locationMarkerPresenter.onRequestSuccessful(requestId, resultCode, payload);
        liveTrackingPresenter.onRequestSuccessful(requestId, resultCode, payload);
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        super.onRequestFailed(requestId, resultCode, payload);
        locationMarkerPresenter.onRequestFailed(requestId, resultCode, payload);
        liveTrackingPresenter.onRequestFailed(requestId, resultCode, payload);
    }

    /**
     * Receives location updates from the Baidu location client and shows them in the my-location overlay.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null callback is ignored and leaves the last shown position in place.
            if (location == null)
                return;

            // The following 4 states are valid and will not cause an error:
            // 61: GPS location results, the current position determined by the GPS;
            // 161: network location results, check the current location determined by the network;
            // 65: cache location results, a location with high-precision and reliability will be returned in some cases when network positioning fails;
            // 66: Offline location results, offline positioning returns results if network positioning fails and user does not request offline positioning.
            int locType = location.getLocType();
            // Any location type other than the four accepted codes is dropped, so the previous
            // position stays on the map.
            if (locType != BDLocation.TypeGpsLocation && locType != 65 && locType != 66 && locType != BDLocation.TypeNetWorkLocation) {
                return;
            }

            // locData is created in enableMyLocationOverlay before the listener is registered, so
            // it is non-null here and is changed in place.
            locData.latitude = location.getLatitude();
            locData.longitude = location.getLongitude();
            locData.accuracy = location.getRadius();
            locData.direction = location.getDerect();

            MapView mapView = getMap();
            if (mapView != null) {
                // The my-location overlay is created on the first accepted fix, added to the map
                // once and then reused. Its existence is what makes isMyLocationAvailable able to
                // return true.
                if (myLocationOverlay == null) {
                    myLocationOverlay = new BDMyLocationOverlay(mapView);
                    if (mapView.getOverlays() != null) {
                        mapView.getOverlays().add(myLocationOverlay);
                    }
                }
                myLocationOverlay.setData(locData);
                mapView.refresh();

                // We need to refresh the menu in case this was the first Location update from Baidu
                invalidateOptionsMenu();
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            // no op
        }
    }

    /**
     * Forwards taps on vehicle markers and on the map to the location marker presenter.
     */
    private class VehiclesItemizedOverlay extends ItemizedOverlay<OverlayItem> {

        private VehiclesItemizedOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        /**
         * Lets code select a marker by index through the same path as a real tap, so the presenter
         * is told exactly as if the user had tapped it.
         */
        public void simulateTap(int pos) {
            onTap(pos);
        }

        @Override
        public boolean onTap(int index) {
            // The tapped index leads to the item, the lookup leads from the item back to its
            // VehicleOverlay, and that goes to the presenter. Returning true marks the tap as
            // handled.
            BDVehicleMarkerOverlayItem vo = (BDVehicleMarkerOverlayItem) getItem(index);
            Ln.d("Clicked on a specific marker.  Index = %s, Name = %s", index, vo.getTitle());
            locationMarkerPresenter.onVehicleMarkerClick(vehicleOverlayLookup.get(vo));
            return true;
        }

        @Override
        public boolean onTap(GeoPoint geoPoint, MapView mapView) {
            // A tap on empty map space is reported to the presenter, and false is returned so the
            // tap is not consumed here.
            locationMarkerPresenter.onMapClick();
            return false;
        }
    }
}
