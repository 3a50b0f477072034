/*
 * Hosts a Google Map inside a sliding-panel layout and acts as the view for three presenters
 * (geofence markers, vehicle location markers, live tracking) and for a camera manager. The
 * presenters push vehicle and geofence overlays here. Each overlay is drawn as a marker and kept
 * in a marker-keyed map, so a marker tap can be routed back to the right presenter. Lifecycle
 * order matters: onActivityCreated sets up the map and initialises the presenters, onResume
 * attaches them and connects the location client, onPause undoes both, and onDestroy destroys them
 * and detaches the camera manager. Each presenter is offered a menu action in turn before the
 * superclass.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.map.AbstractSupportMapFragment;
import com.jalvono.delphi.obu.ui.map.TouchableWrapper;
import com.jalvono.delphi.obu.ui.map.geofence.GeofenceListActivity;
import com.jalvono.delphi.obu.ui.map.overlay.CircularGeofenceOverlay;
import com.jalvono.delphi.obu.ui.map.overlay.GeofenceOverlay;
import com.jalvono.delphi.obu.ui.map.overlay.GoogleVehicleOverlay;
import com.jalvono.delphi.obu.ui.map.overlay.PolygonGeofenceOverlay;
import com.jalvono.delphi.obu.ui.map.overlay.VehicleOverlay;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.util.Ln;

/**
 * Implements the camera, geofence, live-tracking and location-marker view interfaces, so the same
 * fragment instance is handed to every presenter. It also listens to the sliding panel so the
 * map's bottom padding follows it.
 */
public class GoogleLocationFragment extends AbstractSupportMapFragment implements
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, CameraUpdaterView, GeofenceMarkerView,
		LiveTrackingView, LocationMarkerView, SlidingUpPanelLayout.PanelSlideListener {

	/**
	 * Saved in onCreateOptionsMenu so setSnapShotInProgress can change the refresh item later; it
	 * stays null until the menu is first created.
	 */
	private Menu actionBarMenu;
	/**
	 * Created only while location service is enabled, connected in onResume and disconnected in
	 * onPause; the same object is reused across pause and resume.
	 */
	private LocationClient locationClient;
	/**
	 * Maps each vehicle marker on the map to the overlay that drew it. addVehicleOverlaysToMap
	 * rebuilds it as a whole, and it backs tap routing, camera bounds and activateSelectedMarker.
	 */
	private Map<Marker, GoogleVehicleOverlay> vehicleMarkers = new HashMap<Marker, GoogleVehicleOverlay>();
	/**
	 * Being a key in this map is the only way a tapped marker is recognised as a geofence rather
	 * than a vehicle.
	 */
	private Map<Marker, GeofenceOverlay> geofenceMarkers = new HashMap<Marker, GeofenceOverlay>();
	private SlidingUpPanelLayout slidingLayout;
	/**
	 * The superclass map view, nested in the inflated layout; its width feeds the zoom estimate in
	 * animateCameraToVehicles.
	 */
	private View mapView;
	/**
	 * Read from the fragment arguments in onActivityCreated. It controls whether the location
	 * client is created and which toast startNavigateToVehicleActivity shows.
	 */
	private boolean isLocationServiceEnabled;
	/**
	 * These two values are applied only in onCreateOptionsMenu, so a change takes effect only when
	 * the menu is created again.
	 */
	private boolean emergencyCallEnabled = false;
	private String emergencyCallLabel = "";

	/**
	 * The camera manager is attached once in onActivityCreated and detached only in onDestroy,
	 * unlike the presenters, which attach and detach with every resume and pause.
	 */
	@Inject
	private MapCameraManager mapCameraManager;
	@Inject
	private DelphiRequestHelper requestHelper;
	@Inject
	private GeofenceMarkerPresenter geofenceMarkerPresenter;
	@Inject
	private LiveTrackingPresenter liveTrackingPresenter;
	@Inject
	private LocationMarkerPresenter locationMarkerPresenter;
	@Inject
	private Tracker tracker;
	@Inject
	private UserConfigurationManager userConfigurationManager;

	/**
	 * Disables rotate gestures, tilt gestures and the compass, and stores these map options in the
	 * argument bundle. A null bundle is replaced by an empty one so the options can still be
	 * written. Caller entries such as LocationActivity.ARG_LOCATION_OPTIONS travel with the
	 * options and are later copied to the presenters.
	 */
	public static GoogleLocationFragment newInstance(Bundle args) {
		
		if (args == null)
			args = new Bundle();

		GoogleMapOptions googleOptions = new GoogleMapOptions();
		googleOptions.rotateGesturesEnabled(false);
		googleOptions.compassEnabled(false);
		googleOptions.tiltGesturesEnabled(false);

		bundleGoogleMapOptions(args, googleOptions);

		GoogleLocationFragment fragment = new GoogleLocationFragment();
		fragment.setArguments(args);

		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Reports a screen view to the analytics tracker each time onCreate runs.
		tracker.send(new AppView("Location Screen"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass map view is nested inside the location layout, and the panel and button
		// listeners are wired to that layout. Everything is then wrapped so that finger releases
		// on the map can be detected.
		View view = addMapView(inflater, container, savedInstanceState);
		addSlidingPanel(view);
		addPanelButtonClickListers(view);
		addUnknownLocationBannerClickListener(view);
		return getTouchableWrapper(view);
	}

	/**
	 * The wrapper reports when the user's fingers lift after touching the map. A report with fewer
	 * than two pointers counts as a pan, which turns off follow-vehicle mode in the camera
	 * manager.
	 */
	public TouchableWrapper getTouchableWrapper(View view) {
		TouchableWrapper touchableWrapper = new TouchableWrapper(getActivity());
		touchableWrapper.setUpdateMapAfterUserInteractionListener(new TouchableWrapper.UpdateMapAfterUserInteractionListener() {
			@Override
			public void onUpdateMapAfterUserInteraction(int numPointers) {
				//make sure both two fingers went up to avoid false detection of one touch when zoom with 2 fingers
				if (numPointers < 2) {
					onMapPanned();
				}
			}
		});
		touchableWrapper.addView(view);
		return touchableWrapper;
	}

	private void onMapPanned() {
		//panning the map stops following the vehicle
		mapCameraManager.setFollowVehicleMode(false);
	}

	/**
	 * While a snapshot runs, the refresh item shows a progress layout instead of its icon; passing
	 * false restores the icon. Nothing happens if the menu has not been created yet or lacks the
	 * refresh item.
	 */
	@Override
	public void setSnapShotInProgress(boolean isInProgress) {
		if (actionBarMenu != null) {
			MenuItem refreshButton = actionBarMenu.findItem(R.id.obu__location_menuitem_refresh);
			if (refreshButton != null) {
				if (isInProgress) {
					MenuItemCompat.setActionView(refreshButton, R.layout.obu__action_bar_progress);
				}
				else {
					MenuItemCompat.setActionView(refreshButton, null);
				}
			}
		}
	}
	
	@Override
	public void showProgressBar(final boolean visible) {
		// Runs on the UI thread, so callers on other threads can use it. The activity is looked up
		// again when the runnable runs, and the call is skipped if it has become null by then.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ActionBarActivity sfAct = (ActionBarActivity)getActivity();
				if (sfAct != null){
					sfAct.setSupportProgressBarIndeterminateVisibility(visible);
				}
			}});
	}
	
	/**
	 * The map view must exist before it is added to map_container. If inflation returns null, the
	 * map view stays unattached and null is returned.
	 */
	private View addMapView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.obu__location_fragment, container, false);
		if (view != null) {
			ViewGroup mapContainer = (ViewGroup) view.findViewById(R.id.map_container);
			mapContainer.addView(mapView);
		}
		return view;
	}

	/**
	 * Finds the panel in the inflated layout, lets configureSlidingPanel set it up, and registers
	 * this fragment so that onPanelSlide can pad the map.
	 */
	private void addSlidingPanel(View view) {
		slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
		configureSlidingPanel(slidingLayout);
		slidingLayout.setPanelSlideListener(this);
	}

	protected void configureSlidingPanel(SlidingUpPanelLayout slidingLayout) {
		// Also assigns the field, so slidingLayout is set even when a subclass calls this hook
		// with another layout.
		this.slidingLayout = slidingLayout;
		// A fade colour of 0 is fully transparent. With the layout disabled, the user cannot drag
		// the panel; it moves only through expandSlidingPanel and closeSlidingPanel.
		this.slidingLayout.setCoveredFadeColor(0);
		this.slidingLayout.setEnabled(false);
	}

	/**
	 * Hide and select act on whichever vehicle the location presenter has highlighted; stop ends
	 * live tracking. setLayoutVisibilities decides which of these buttons the user can see.
	 */
	private void addPanelButtonClickListers(View view) {
		view.findViewById(R.id.obu__location_hide_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				locationMarkerPresenter.hideHighlightedVehicle();
			}
		});

		view.findViewById(R.id.obu__location_select_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				locationMarkerPresenter.selectHighlightedVehicle();
			}
		});

		view.findViewById(R.id.obu__location_stop_live_tracking_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				liveTrackingPresenter.disableLiveTracking();
			}
		});
	}

	/**
	 * Banner text and visibility are set by showUnknownLocationBanner and
	 * hideUnknownLocationBanner; a tap asks the presenter to list the vehicles with unknown
	 * locations.
	 */
	private void addUnknownLocationBannerClickListener(View view) {
		view.findViewById(R.id.vehicle_location_unknown_banner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				locationMarkerPresenter.showUnknownVehicleLocationsDialog();
			}
		});
	}

	/**
	 * Called from both onActivityCreated and onResume. The null check keeps a single client across
	 * resume cycles, and no client is made while isLocationServiceEnabled is false, which is its
	 * default until the arguments are read.
	 */
	private void setUpLocationClient() {
		if (isLocationServiceEnabled && locationClient == null) {
			locationClient = new LocationClient(getActivity(), this, this);
		}
	}
	
	@Override
	public boolean isMyLocationAvailable(){
		// True only with a connected client that has a last known fix;
		// startNavigateToVehicleActivity checks this before it reads getMyLocation.
		return locationClient != null && locationClient.isConnected() && locationClient.getLastLocation() != null;
	}

	/*********************************************************************************
	 * Google Play Services LocationClientConnection Callback Overrides
	 *********************************************************************************/
	@Override
	public void onConnected(Bundle connectionHint) {
		// Connecting changes what isMyLocationAvailable returns, so the menu is rebuilt and the
		// presenters prepare it again.
		invalidateOptionsMenu();
	}

	@Override
	public void onDisconnected() {
		Ln.d("onDisconnected");
		invalidateOptionsMenu();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures are only logged. The client stays unconnected, so isMyLocationAvailable stays
		// false.
		Ln.d("connection failed: %s", result);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without the map library none of this runs: no options menu, no presenter init and no
		// location client. onResume still attaches the presenters.
		if (isMapLibraryAvailable()) {
			//configure Activity
			GoogleMap leMap = getMap();
			// getBoolean returns false when the key is absent, so location features are off unless
			// the caller asked for them.
			isLocationServiceEnabled = getArguments().getBoolean(LocationActivity.ARG_LOCATION_OPTIONS);
			leMap.setMyLocationEnabled(isLocationServiceEnabled);
			// The map's own my-location button and zoom controls are hidden, while the blue
			// my-location layer follows the flag above.
			leMap.getUiSettings().setMyLocationButtonEnabled(false);
			leMap.getUiSettings().setZoomControlsEnabled(false);
			leMap.setInfoWindowAdapter(getInfoWindowAdapter());

			// Marker and map taps come back to this fragment, which passes them on to the
			// presenters.
			leMap.setOnMarkerClickListener(this);
			leMap.setOnMapClickListener(this);

			setHasOptionsMenu(true);

			mapCameraManager.attach(this);

			//hook up the presenters
			Bundle args = bundleArguments();
			geofenceMarkerPresenter.init(args);
			locationMarkerPresenter.init(args);
			liveTrackingPresenter.init(args);

			setUpLocationClient();
		}
	}

	private Bundle bundleArguments() {
		Bundle args = new Bundle();
		args.putAll(getArguments());
		return args;
	}

	/*********************************************************************************
	 * Options Menu
	 *********************************************************************************/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Kept for setSnapShotInProgress. The emergency item takes its title and visibility from
		// the fields set by enableEmergencyCallMenuItem; both start as an empty label and hidden.
		actionBarMenu = menu;
		inflater.inflate(R.menu.obu__location_fragment, menu);

		MenuItem emergencyCallMenuItem = actionBarMenu.findItem(R.id.obu__livetracking_menuitem_call911);
		emergencyCallMenuItem.setTitle(emergencyCallLabel);
		emergencyCallMenuItem.setVisible(emergencyCallEnabled);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// All three presenters receive the same menu in this fixed order to show, hide or change
		// their own items.
		super.onPrepareOptionsMenu(menu);
		geofenceMarkerPresenter.onPrepareOptionsMenu(menu);
		locationMarkerPresenter.onPrepareOptionsMenu(menu);
		liveTrackingPresenter.onPrepareOptionsMenu(menu);
	}

	/**
	 * The OR stops at the first presenter that returns true. The superclass sees the item only if
	 * no presenter handled it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//find an action for the menu item
		boolean isActionHandled = geofenceMarkerPresenter.onOptionsItemSelected(item.getItemId())
				|| locationMarkerPresenter.onOptionsItemSelected(item.getItemId()) || liveTrackingPresenter.onOptionsItemSelected(item.getItemId())
				|| super.onOptionsItemSelected(item);

		//always update the menu as it might have changed
		invalidateOptionsMenu();
		return isActionHandled;
	}

	/*********************************************************************************
	 * Activity Listener Overrides
	 *********************************************************************************/
	@Override
	public void onResume() {
		// Presenters attach before the location client starts connecting, and the request manager
		// is then registered so that request results reach onRequestSuccessful and onRequestFailed
		// while resumed.
		super.onResume();

		geofenceMarkerPresenter.attach(this);
		locationMarkerPresenter.attach(this);
		liveTrackingPresenter.attach(this);

		setUpLocationClient();
		if (locationClient != null) {
			locationClient.connect();
		}

		requestHelper.addOnRequestFinishedListener(getRequestManager());
	}

	@Override
	public void onPause() {
		// Mirrors onResume in reverse order: request callbacks stop first, then the client
		// disconnects, then the presenters detach.
		super.onPause();

		requestHelper.removeOnRequestFinishedListener(getRequestManager());

		if (locationClient != null) {
			locationClient.disconnect();
		}

		geofenceMarkerPresenter.detach();
		locationMarkerPresenter.detach();
		liveTrackingPresenter.detach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Ends the presenters and releases the camera manager attached in onActivityCreated.
		geofenceMarkerPresenter.destroy();
		locationMarkerPresenter.destroy();
		liveTrackingPresenter.destroy();
		mapCameraManager.detach();
	}

	/*********************************************************************************
	 * GoogleMap Interface
	 *********************************************************************************/
	@Override
	public boolean isMapLibraryAvailable() {
		return super.isMapLibraryAvailable();
	}

	/**
	 * Replaces every vehicle marker. Old overlays are removed from the map and the map is cleared,
	 * so only markers from the latest list remain. Each new overlay is keyed by the Marker its add
	 * call returns. Without the map library, nothing changes.
	 */
	@Override
	public void addVehicleOverlaysToMap(List<VehicleOverlay> vehicleOverlays) {
		//add vehicle overlays to the map
		if (isMapLibraryAvailable()) {

			//remove old map overlays
			for (GoogleVehicleOverlay overlay : vehicleMarkers.values()) {
				overlay.remove();
			}
			vehicleMarkers.clear();

			//build new overlays
			for (VehicleOverlay v : vehicleOverlays) {
				GoogleVehicleOverlay googleVehicleOverlay = createGoogleVehicleOverlay(v);
				Marker m = googleVehicleOverlay.add(getMap());
				vehicleMarkers.put(m, googleVehicleOverlay);
			}
		}
	}
	
	/**
	 * Converts a presenter overlay into a map overlay, turning its LatLon into a LatLng and using
	 * colours from resources. The overlay is always built visible and takes the activity as its
	 * context.
	 */
	private GoogleVehicleOverlay createGoogleVehicleOverlay(VehicleOverlay vo){
		return new GoogleVehicleOverlay.Builder()
			.vehicleId(vo.getVehicleId())
			.selectionState(vo.getVehicleSelectionState())
			.highlightingState(vo.getVehicleHighlightingState())
			.name(vo.getName())
			.description(vo.getDescription())
			.location(new LatLng(vo.getLocation().latitude, vo.getLocation().longitude))
			.address(vo.getAddress())
			.heading(vo.getHeading())
			.speed(vo.getSpeed())
			.precisionRadius(vo.getPrecisionRadius())
			.fillColor(getResources().getColor(R.color.obu__vehicleoverlay_radius_fill_color))
			.borderColor(getResources().getColor(R.color.obu__vehicleoverlay_radius_fill_color))
			.visible(true)
			.liveTrackingEnabled(vo.isLiveTracking())
			.build(getActivity());
	}

	/**
	 * Follows the same replace-all pattern as vehicles. Every built overlay, hidden ones included,
	 * is added and becomes a key in geofenceMarkers.
	 */
	@Override
	public void addGeofenceOverlaysToMap(List<Geofence> geofences) {
		//add geofence overlays to the map
		if (isMapLibraryAvailable()) {
			//remove old map overlays
			for (GeofenceOverlay overlay : geofenceMarkers.values()) {
				overlay.remove();
			}
			geofenceMarkers.clear();

			List<GeofenceOverlay> geofenceOverlays = buildOverlays(geofences);
			for (GeofenceOverlay overlay : geofenceOverlays) {
				Marker m = overlay.add(getMap());
				geofenceMarkers.put(m, overlay);
			}
		}
	}

	/**
	 * Types other than CIRCLE and POLYGON yield a null overlay and are skipped, so the result can
	 * be shorter than the input. A geofence is visible only when it is enabled and the user
	 * setting allows geofences on the map; for example, an enabled geofence with the setting off
	 * is built but hidden.
	 */
	private List<GeofenceOverlay> buildOverlays(List<Geofence> geofences) {
		List<GeofenceOverlay> geofenceOverlays = new ArrayList<GeofenceOverlay>();
		for (Geofence geofence : geofences) {
			GeofenceOverlay overlay = null;
			boolean isVisible = geofence.enabled && userConfigurationManager.shouldShowGeofencesOnMap();

			switch (geofence.type) {
			case CIRCLE:
				overlay = CircularGeofenceOverlay.builder()
						.id(geofence.geofenceId)
						.name(geofence.name)
						.radius(geofence.radiusMeters)
						.center(MapUtil.convertLatLonToLatLng(geofence.outline.get(0)))
						.visible(isVisible)
						.strokeWidth(getResources().getDimension(R.dimen.obu__geofence_stroke_width))
						.borderColor(getResources().getColor(R.color.obu__geofence_border_color))
						.fillColor(getResources().getColor(R.color.obu__geofence_fill_color))
						.pinResourceId(R.drawable.obu__geofence_pin)
						.build();
				break;
			case POLYGON:
				overlay = PolygonGeofenceOverlay.builder()
						.id(geofence.geofenceId)
						.add(geofence.outline)
						.name(geofence.name)
						.visible(isVisible)
						.strokeWidth(getResources().getDimension(R.dimen.obu__geofence_stroke_width))
						.borderColor(getResources().getColor(R.color.obu__geofence_border_color))
						.fillColor(getResources().getColor(R.color.obu__geofence_fill_color))
						.pinResourceId(R.drawable.obu__geofence_pin)
						.build();
				break;
			default:
				break;
			}

			if (overlay != null) {
				geofenceOverlays.add(overlay);
			}
		}
		return geofenceOverlays;
	}

	@Override
	public void closeSlidingPanel() {
		// The user cannot drag the panel, so these two methods are the only way it moves: collapse
		// lowers it and anchor raises it to its anchor point.
		slidingLayout.collapsePanel();
	}

	@Override
	public void expandSlidingPanel() {
		slidingLayout.anchorPanel();
	}

	@Override
	public void onMapClick(LatLng position) {
		// A tap on empty map area goes to the location presenter; a tap on a marker comes through
		// onMarkerClick instead.
		locationMarkerPresenter.onMapClick();
	}

	/**
	 * Geofence markers go to the geofence presenter; any other marker is treated as a vehicle and
	 * its overlay is looked up. Returning true tells the map the tap was handled, which suppresses
	 * the map's default centring and info window.
	 */
	public boolean onMarkerClick(Marker marker) {
		boolean onClickHandled;
		if (isGeofenceOverlay(marker)) {
			onClickHandled = geofenceMarkerPresenter.onGeofenceMarkerClick(marker);
		}
		else {
			Ln.d("Marker Clicked: %s, %s, %s. ", marker.getId(), marker.getTitle(), marker.getSnippet());
			
			onClickHandled = locationMarkerPresenter.onVehicleMarkerClick(vehicleMarkers.get(marker));
		}
		return onClickHandled;
	}

	protected boolean isGeofenceOverlay(Marker marker) {
		return geofenceMarkers.containsKey(marker);
	}

	@Override
	public void setCurrentVehicleLiveTracking(boolean isLiveTracking) {
		locationMarkerPresenter.showLiveTrackingMarker(isLiveTracking);
	}

	@Override
	public void showSelectedVehiclePanel() {
		// Selected vehicle: shows the current-vehicle button and the address, and hides select,
		// hide and the live-tracking views.
		setLayoutVisibilities(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);

	}

	@Override
	public void showLiveTrackingPanel() {
		// Live tracking: shows only the live-tracking data and its stop button.
		setLayoutVisibilities(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
	}

	@Override
	public void showUnselectedVehiclePanel() {
		// Unselected vehicle: shows select, hide and the address, and hides the current-vehicle
		// button.
		setLayoutVisibilities(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
	}

	@Override
	public void setSlidingPanelText(String name, String description, String address) {
		// Views are looked up through getView on every call, so this works only while the
		// fragment's view exists.
		TextView nameTextView = (TextView) getView().findViewById(R.id.vehicle_name);
		nameTextView.setText(name);
		
		TextView descTextView = (TextView) getView().findViewById(R.id.vehicle_description);
		descTextView.setText(description);
		
		TextView addressTextView = (TextView) getView().findViewById(R.id.address);
		addressTextView.setText(address);
	}

	/**
	 * The six values are applied in parameter order to the current-vehicle button, select, hide,
	 * address container, live-tracking data and the stop button.
	 */
	private void setLayoutVisibilities(int currentVehicleButtonVisibility, int selectButtonVisibility, int hideButtonVisibility,
			int addressContainerVisibility, int liveTrackingButtonVisibility, int stopLiveTrackingButtonVisibility) {
		
		getView().findViewById(R.id.current_vehicle_button).setVisibility(currentVehicleButtonVisibility);
		getView().findViewById(R.id.obu__location_select_button).setVisibility(selectButtonVisibility);
		getView().findViewById(R.id.obu__location_hide_button).setVisibility(hideButtonVisibility);
		getView().findViewById(R.id.vehicle_address_container).setVisibility(addressContainerVisibility);
		
		getView().findViewById(R.id.live_tracking_data_container).setVisibility(liveTrackingButtonVisibility);
		getView().findViewById(R.id.obu__location_stop_live_tracking_button).setVisibility(stopLiveTrackingButtonVisibility);
	}

	@Override
	public void showUnknownLocationBanner(List<Vehicle> vehiclesWithUnknownLocation, int vehiclesCount) {
		Button banner = (Button)getView().findViewById(R.id.vehicle_location_unknown_banner);
		// The message is built from the vehicles with unknown location and the total vehicle
		// count.
		banner.setText(MapUtil.generateVehicleLocationsUnknownMessage(getActivity(), vehiclesWithUnknownLocation, vehiclesCount));
		banner.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideUnknownLocationBanner() {
		getView().findViewById(R.id.vehicle_location_unknown_banner).setVisibility(View.GONE);
	}

	@Override
	public void onLiveTrackingStarted() {
		mapCameraManager.liveTrackingStarted();
	}

	@Override
	public void updateCamera(List<VehicleOverlay> vehicleOverlays, VehicleOverlay selectedVehicleOverlay) {
		mapCameraManager.updateCamera(vehicleOverlays, selectedVehicleOverlay);
	}

	@Override
	public void setFollowVehicleMode(boolean followVehicleMode) {
		mapCameraManager.setFollowVehicleMode(followVehicleMode);
	}

	/**
	 * With following on, the camera goes to the current vehicle; with it off, it shows all
	 * vehicles.
	 */
	@Override
	public void setFollowVehicleModeAndUpdate(boolean followVehicleMode) {
		setFollowVehicleMode(followVehicleMode);
		if(followVehicleMode){
			mapCameraManager.goToCurrentVehicle();
		}
		else{
			mapCameraManager.goToAllVehicles();
		}
	}

	@Override
	public void zoomToVehiclesOnNextUpdate() {
		// Only marks that a zoom is needed; the camera manager applies it on a later update.
		mapCameraManager.setZoomNecessary();
	}

	@Override
	public void moveCameraToCoordinates(LatLon latlon) {
		// The zoom level is taken from the LatLon itself, so a value from getCameraPosition
		// restores both the target and the zoom.
		getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latlon.latitude, latlon.longitude), latlon.zoomLevel));
	}

	@Override
	public void animateCameraToVehicles() {
		// Waits for the map to load before reading marker bounds and the map view width. With no
		// vehicle markers at that point, the camera does not move.
		getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				if (!vehicleMarkers.isEmpty()) {
					LatLngBounds bounds = getVehiclesCameraBounds();
					
					// The zoom needed to fit all markers is estimated from the map width. If it is
					// NaN or above 17, for example 18 for vehicles close together, the camera goes
					// instead to the centroid of the bounds' two corners at zoom 17.
					float zoomLevel = MapUtil.getBoundsZoomLevel(bounds, mapView.getWidth(), getResources().getDisplayMetrics());
					if(!Float.isNaN(zoomLevel) && !(zoomLevel > 17.0F)){
						animateCameraToBounds(bounds);
					}else{
						//fitting all markers in the screen would make the camera zoom too much
						LatLon[] markers = { MapUtil.convertLatLngToLatLon(bounds.northeast), MapUtil.convertLatLngToLatLon(bounds.southwest) };
						animateCameraToCoordinates(MapUtil.centroid(markers), 17.0F);
					}
				}
			}
		});
	}

	private void animateCameraToBounds(LatLngBounds vehiclesBounds) {
		// The padding resource is in pixels and keeps markers away from the map edges.
		int padding = getResources().getDimensionPixelOffset(R.dimen.obu__map_bounds_padding);
		getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(vehiclesBounds, padding));
	}

	private void animateCameraToCoordinates(LatLon latlon, float zoomLevel) {
		getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(MapUtil.convertLatLonToLatLng(latlon), zoomLevel));
	}

	@Override
	public void moveCameraToOverlay(VehicleOverlay vehicleOverlay) {
		LatLon ll = vehicleOverlay.getLocation();
		// Jumps without animation to zoom 17, while animateCameraToOverlay glides there.
		getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ll.latitude, ll.longitude), 17.0F));
	}

	@Override
	public void animateCameraToOverlay(VehicleOverlay vehicleOverlay) {
		animateCameraToCoordinates(vehicleOverlay.getLocation(), 17.0F);
	}
	
	@Override
	public void centreCameraOnOverlay(VehicleOverlay vehicleOverlay) {
		// Keeps the current zoom by reading it back from the camera, so the map only re-centres.
		animateCameraToCoordinates(vehicleOverlay.getLocation(), getCameraPosition().zoomLevel);
	}

	/**
	 * Only vehicle overlays that have a location are included in the bounds.
	 */
	private LatLngBounds getVehiclesCameraBounds() {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (GoogleVehicleOverlay vehicle : vehicleMarkers.values()) {
			LatLon latLon = vehicle.getLocation();
			if (latLon != null) {
				builder.include(new LatLng(latLon.latitude, latLon.longitude));
			}
		}
		return builder.build();
	}

	private Location getMyLocation() {
		// Returns null when there is no connected client; getLastLocation itself may also return
		// null.
		return (locationClient != null && locationClient.isConnected()) ? locationClient.getLastLocation() : null;
	}
	
	@Override
	public void refreshOverflowMenu() {
		invalidateOptionsMenu();
	}

	@Override
	public void enableEmergencyCallMenuItem(boolean enable, String label) {
		// Only stores the values; they reach the menu the next time onCreateOptionsMenu runs.
		emergencyCallEnabled = enable;
		emergencyCallLabel = label;
	}
	
	@Override
	public LatLon getCameraPosition() {
		CameraPosition cameraPosition = getMap().getCameraPosition();
		// Packs the camera target and zoom into one LatLon, the same form moveCameraToCoordinates
		// accepts.
		return new LatLon(cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom);
	}
	
	@Override
	public void invalidateOptionsMenu() {
		// Rebuilds the menu only when the host is an ActionBarActivity; any other host is left
		// unchanged.
		if (ActionBarActivity.class.isInstance(getActivity())) {
			((ActionBarActivity) getActivity()).supportInvalidateOptionsMenu();
		}
		// TODO: implement for base activity if necessary
	}
	
	@Override
	public void startGeofenceListActivity(Bundle arguments) {
		GeofenceListActivity.startActivity(getActivity(), arguments);
	}
	
	/**
	 * This and the next two setters look up their labels in the activity's view hierarchy, not the
	 * fragment's.
	 */
	@Override
	public void updateCountdownLabel(String value) {
		((TextView)getActivity().findViewById(R.id.obu__livetracking_countdown)).setText(value);
	}
	
	@Override
	public void setSpeedLabel(String speed) {
		((TextView)getActivity().findViewById(R.id.obu__livetracking_status_speed)).setText(speed);
	}
	
	@Override
	public void setHeadingLabel(String heading) {
		((TextView)getActivity().findViewById(R.id.obu__livetracking_status_heading)).setText(heading);
	}
	
	@Override
	public void activateSelectedMarker(String vehicleId) {
		// Looks up the overlay for each marker until one has a matching vehicle id.
		for (Marker m : vehicleMarkers.keySet()){
			GoogleVehicleOverlay o = vehicleMarkers.get(m);
			if (o.getVehicleId().equals(vehicleId)){
				// Goes through the same path as a user tap on that vehicle's marker. Only the
				// first marker whose vehicle id equals vehicleId is used.
				onMarkerClick(m);
				break;
			}
		}
	}
	
	/**
	 * With a known location, this opens a directions intent aimed at the named maps activity. For
	 * a start of 1.5,2.5 and an end of 3.0,4.0, the query is saddr=1.5,2.5&daddr=3.0,4.0. Without
	 * a location, the toast asks the user to turn on GPS if location service is off, and otherwise
	 * reports that the location is unavailable.
	 */
	@Override
	public void startNavigateToVehicleActivity(LatLon coordinates) {
		if (isMyLocationAvailable()) {
			Location location = getMyLocation();
			double startLatitude = location.getLatitude();
			double startLongitude = location.getLongitude();
			double endLatitude = coordinates.latitude;
			double endLongitude = coordinates.longitude;
	
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + startLatitude + "," + startLongitude +"&daddr=" + endLatitude + "," + endLongitude));
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);
		}
		else{
			if(!isLocationServiceEnabled){
				showToast(R.string.obu__dialog_common_turnOnGPSMsg, Toast.LENGTH_LONG);
			}else{
				showToast(R.string.obu__dialog_location_unavailableTitle, Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * The cast requires the overlay to be a GoogleVehicleOverlay, which is the type this fragment
	 * creates in addVehicleOverlaysToMap.
	 */
	@Override
	public void removeHighlightedOverlay(VehicleOverlay highlightedVehicleOverlay) {
		((GoogleVehicleOverlay) highlightedVehicleOverlay).remove();
	}

	@Override
	public void changeHighlightingState(VehicleOverlay highlightedVehicleOverlay, VehicleOverlay.VehicleHighlightingState newState) {
		updateOverlayState((GoogleVehicleOverlay) highlightedVehicleOverlay, newState);
	}
	
	/**
	 * The overlay applies its new highlighting state using the activity as context.
	 */
	private void updateOverlayState(GoogleVehicleOverlay overlay, VehicleOverlay.VehicleHighlightingState highlightingState) {
		overlay.setVehicleHighlightingState(highlightingState, getActivity());
	}

	/**
	 * Only onPanelSlide acts on panel events; these state callbacks are left empty.
	 */
	@Override
	public void onPanelCollapsed(View panel) {}

	@Override
	public void onPanelExpanded(View panel) {}

	@Override
	public void onPanelAnchored(View panel) {}

	@Override
	public void onPanelHidden(View panel) {}

	/**
	 * Pads the map bottom by the panel height times (1 - slideOffset). For example, a 400 px panel
	 * at offset 0.25 gives round(400 * 0.75) = 300 px, which keeps map controls and camera fitting
	 * above the panel.
	 */
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		if(isMapLibraryAvailable()) {
			int pixelsFromBottom = Math.round(panel.getHeight() * (1 - slideOffset));
			getMap().setPadding(0, 0, 0, pixelsFromBottom);
		}
	}

	@Override
	public void onRequestSuccessful(int operationId, int resultCode, Bundle resultData) {
		// The superclass handles the result first. Only the location and live-tracking presenters
		// are told; the geofence presenter receives no request events.
		super.onRequestSuccessful(operationId, resultCode, resultData);
		
		//presenters need to listen if they need to know about any request events
		locationMarkerPresenter.onRequestSuccessful(operationId, resultCode, resultData);
		liveTrackingPresenter.onRequestSuccessful(operationId, resultCode, resultData);
	}

	@Override
	public void onRequestFailed(int operationId, int resultCode, Bundle resultData) {
		super.onRequestFailed(operationId, resultCode, resultData);
		
		//presenters need to listen if they need to know about any request events
		locationMarkerPresenter.onRequestFailed(operationId, resultCode, resultData);
		liveTrackingPresenter.onRequestFailed(operationId, resultCode, resultData);
	}
	
	/**
	 * Vehicle markers get the empty info-window layout as their whole window. Geofence markers
	 * return null here and in getInfoContents, so the map draws its default window with its
	 * default contents.
	 */
	protected GoogleMap.InfoWindowAdapter getInfoWindowAdapter() {
		return new GoogleMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(Marker marker) {
				//returning null tells Google to use the default built-in view
				return !isGeofenceOverlay(marker) ? getLayoutInflater(null).inflate(R.layout.obu__map_empty_info_window_hack, null) : null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		};
	}
}
