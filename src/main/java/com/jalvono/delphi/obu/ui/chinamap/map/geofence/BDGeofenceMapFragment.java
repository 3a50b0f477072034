/*
 * Lets the user create a new circular geofence or edit an existing one on a Baidu map, then sends
 * it through the injected request helper as an add, update or delete request. The bundle arguments
 * pick the mode: a geofenceId other than -1 means EDIT, otherwise CREATE. setState moves a small
 * state machine (NONE, DROP_PIN, MOVE_AND_RESIZE) that drives the buttons and instructions, while
 * onTouch turns map touches into dropping, moving and resizing a marker and circle overlay pair.
 * Existing geofences come from a cursor loader that starts when the map reports it has loaded.
 * Pending request ids survive recreation and are re-checked in onResume so the progress dialog and
 * listener match what is still running.
 */
package com.jalvono.delphi.obu.ui.chinamap.map.geofence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.DelphiApplication;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.chinamap.map.BDMapOverlaysManager;
import com.jalvono.delphi.obu.ui.chinamap.maps.AbstractSupportChinaMapFragment;
import com.jalvono.delphi.obu.ui.chinamap.util.ChinaMapUtils;
import com.jalvono.delphi.obu.ui.map.geofence.CreateEditGeofenceActivity;
import com.jalvono.delphi.obu.ui.map.geofence.SearchByAddressActivity;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.ProgressDialogHelper;

import java.util.ArrayList;

import roboguice.util.Ln;

/**
 * Displays a Baidu map on which a circular geofence is created, moved, resized or deleted.
 * 
 */
public class BDGeofenceMapFragment extends AbstractSupportChinaMapFragment implements View.OnTouchListener {

	/**
	 * -1 when the arguments carry no id, which selects CREATE mode; otherwise it is the id used to
	 * find, update and delete the edited geofence.
	 */
	private int geofenceId;
	private String geofenceName;
	/**
	 * Initial map centre in microdegrees, the int form the GeoPoint constructor takes; applied
	 * together with the zoom level in onActivityCreated.
	 */
	private int mapCenterLat;
	private int mapCenterLon;
	private int mapZoomLevel;
	private boolean isEditingGeofence;
	private boolean isGeofenceEnabled;

	// UI state
	private GeofenceState state;
	/**
	 * Starts as CREATE and is switched to EDIT in onCreate once the arguments show a real geofence
	 * id.
	 */
	private GeofenceMode geofenceMode = GeofenceMode.CREATE;
	/**
	 * The marker overlay holds the geofence centre and its radius in metres, and the save button
	 * reads both from it.
	 */
	private BDGeofenceOverlayItem geofenceOverlayMarker;
	private BDGeofenceCircleOverlay geofenceOverlayCircle;
	private BDMapOverlaysManager mapOverlays;
	/**
	 * Screen pixel position of the geofence centre. It goes stale when the map pans or zooms, so
	 * onTouch recomputes it from the latitude and longitude whenever those are not -1.
	 */
	private float newGeofenceCenterX;
	private float newGeofenceCenterY;
	/**
	 * Geofence centre in degrees. A value of -1 means no centre has been placed yet, as set by
	 * createNewGeofence().
	 */
	private float newGeofenceLatitude;
	private float newGeofenceLongitude;
	/**
	 * Filled in by onActivityResult and used in onResume to build a geofence at the searched
	 * address.
	 */
	private float searchResultLat;
	private float searchResultLon;
	private String searchResultQuery;
	/**
	 * Geofence radius as an on-screen pixel distance, used by intersect and by the resize hit
	 * test.
	 */
	private double newGeofenceRadiusPixels;

	// UI elements
	private TextView geofenceInstructions;
	private EditText geofenceNameText;
	private Button startCancelButton;
	private LinearLayout inputLayout;
	private Button saveButton;

	private String userId;
	private String vehicleId;
	private boolean isSearchResultReceived;
	@Inject
	private DelphiRequestHelper requestHelper;
	/**
	 * Each request id is -1 when no such request is pending. Each one is cleared when its success
	 * callback arrives or when onResume finds the request has ended.
	 */
	private int addGeoFenceRequestId = -1;
	private int deleteGeoFenceRequestId = -1;
	private int updateGeoFenceRequestId = -1;
	/**
	 * Chooses the progress dialog message and goes back to NONE whenever the dialog is hidden.
	 */
	private GeofenceAction geofenceAction = GeofenceAction.NONE;
	@Inject
	private ProgressDialogHelper progressDialogHelper;

	/**
	 * NONE waits for the start button, DROP_PIN means the next touch places the centre, and
	 * MOVE_AND_RESIZE lets the user drag the placed geofence.
	 */
	public enum GeofenceState {
		NONE, DROP_PIN, MOVE_AND_RESIZE
	}

	public enum GeofenceMode {
		CREATE, EDIT
	}

	public enum GeofenceAction {
		NONE, CREATE, DELETE, UPDATE
	}

	/**
	 * These two flags lock a drag into one mode until ACTION_UP or ACTION_CANCEL. A drag that
	 * began as a resize keeps resizing even after the finger leaves the 30 pixel band around the
	 * outline.
	 */
	private boolean resizeInProgress;
	private boolean moveInProgress;

	/**
	 * Arguments must include userId and vehicleId, or loadBundleArguments throws in onCreate.
	 */
	public static BDGeofenceMapFragment newInstance(Bundle args) {
		BDGeofenceMapFragment f = new BDGeofenceMapFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ln.v("onCreate: %s", savedInstanceState);
		// Arguments are read first because the mode check below depends on geofenceId.
		loadBundleArguments();
		if (this.geofenceId != -1) {
			this.geofenceMode = GeofenceMode.EDIT;
		}
		// Restores pending request ids so onResume can reattach to requests that are still
		// running.
		if (savedInstanceState != null) {
			addGeoFenceRequestId = savedInstanceState.getInt("addGeoFenceRequestId");
			deleteGeoFenceRequestId = savedInstanceState.getInt("deleteGeoFenceRequestId");
			updateGeoFenceRequestId = savedInstanceState.getInt("updateGeoFenceRequestId");
		}
		// A retained instance keeps overlays, state and request ids across configuration changes,
		// though the view is built again.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Ln.v("onCreateView");
		// The superclass builds the map view, which is then nested inside this fragment's own
		// layout.
		View mapFragmentView = super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.baidu_map_geofence, container, false);
		ViewGroup mapContainer = (ViewGroup) view.findViewById(R.id.map_container);
		mapContainer.addView(mapFragmentView);
		// The overlay manager needs the map view, so it is created only after the superclass has
		// made it.
		this.mapOverlays = new BDMapOverlaysManager(getMap(), this);
		getMap().setBuiltInZoomControls(false);
		getMap().setClickable(true);
		this.geofenceInstructions = (TextView) view.findViewById(R.id.geofence_click_instructions);
		this.geofenceNameText = (EditText) view.findViewById(R.id.geofence_name_input);
		this.geofenceNameText.setText(this.geofenceName);
		this.geofenceNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					dismissKeyboard();
				}
			}
		});

		// The delete button is shown only in EDIT mode, and tapping it opens a confirmation dialog
		// instead of deleting at once.
		Button deleteButton = (Button) view.findViewById(R.id.dialog_end_customer_details);
		if (this.geofenceMode == GeofenceMode.EDIT) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setEnabled(true);
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					confirmDeleteGeofence();
				}
			});
		} else {
			view.findViewById(R.id.dialog_end_customer_details).setVisibility(View.GONE);
		}

		this.inputLayout = (LinearLayout) view.findViewById(R.id.geofence_input);

		this.startCancelButton = (Button) view.findViewById(R.id.geofence_start_cancel_button);
		this.startCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In NONE the button starts the flow for the current mode. In any other state it
				// acts as cancel: it removes unsaved overlays (id -1) and goes back to NONE.
				if (state == GeofenceState.NONE) {
					switch (geofenceMode) {
					case CREATE:
						createNewGeofence();
						break;
					case EDIT:
						editGeofence();
						break;
					default:
						break;
					}
				} else if (state == GeofenceState.MOVE_AND_RESIZE || state == GeofenceState.DROP_PIN) {
					clearPreviousGeofenceIfAny();
					setState(GeofenceState.NONE);
				}
			}
		});

		this.saveButton = (Button) view.findViewById(R.id.geofence_save_button);
		this.saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Saving works only in MOVE_AND_RESIZE. A name that is blank after trimming shows
				// a dialog and sends nothing.
				if (state == GeofenceState.MOVE_AND_RESIZE) {
					String geoFenceName = geofenceNameText.getText().toString();
					if (TextUtils.isEmpty(geoFenceName.trim())) {
						showMessageDialog(R.string.geofence_name_required_title, R.string.geofence_name_required_message);
					} else {
						dismissKeyboard();
						// The marker position is in Baidu BD-09 coordinates and is converted to
						// WGS84 before sending. The outline is the single centre point, and the
						// radius is taken from the marker in metres.
						GeoPoint wgs84Geopoint = ChinaMapUtils.convertFromBaidu09ToWGS84(geofenceOverlayMarker.getgeofencePos());
						
						OutlineCoordinates coordinates = new OutlineCoordinates();
						coordinates.add(new LatLon(wgs84Geopoint.getLatitudeE6() / 1E6, wgs84Geopoint.getLongitudeE6() / 1E6));
						
						ArrayList<Geofence> childFences = new ArrayList<Geofence>();
						// Destroying the loader first means later cursor changes no longer reach
						// handleGeofencesLoaderCursorUpdate while the request runs.
						destroyGeofenceLoader();
						if (geofenceMode == GeofenceMode.CREATE) {
							// A new geofence is sent with id 0. Integer.parseInt throws
							// NumberFormatException if vehicleId is not numeric.
							Geofence geofence = new Geofence(0, Integer.parseInt(vehicleId), isGeofenceEnabled, geofenceNameText
									.getText().toString(), Geofence.Type.CIRCLE, geofenceOverlayMarker.getRadius(), coordinates);
							// The listener is registered before the request goes out, and it is
							// removed again in the success callback.
							requestHelper.addOnRequestFinishedListener(getRequestManager());
							addGeoFenceRequestId = requestHelper.addGeofence(vehicleId, userId, geofence);
							geofenceAction = GeofenceAction.CREATE;
							showProgressDialog(true);
						} else {
							Geofence geofence = new Geofence(geofenceId, Integer.parseInt(vehicleId), isGeofenceEnabled,
									geofenceNameText.getText().toString(), Geofence.Type.CIRCLE, geofenceOverlayMarker.getRadius(),
									coordinates);
							requestHelper.addOnRequestFinishedListener(getRequestManager());
							geofenceAction = GeofenceAction.UPDATE;
							updateGeoFenceRequestId = requestHelper.updateGeofence(vehicleId, userId, String.valueOf(geofenceId),
									geofence);
							showProgressDialog(true);
						}
					}
				}
			}
		});

		// In EDIT mode no state is set here. Until editGeofence runs from the loader callback, the
		// start/cancel handler matches neither branch and does nothing.
		if (this.geofenceId == -1) {
			setState(GeofenceState.NONE);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		Ln.v("onActivityCreated: %s", bundle);
		setActivityTitle();
		getMapController().setCenter(new GeoPoint(mapCenterLat, mapCenterLon));
		getMapController().setZoom(mapZoomLevel);
		// The map load callback starts the geofence loader, so geofences are only queried once the
		// map is ready.
		registerMapViewListener();
	}

	private void dismissKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard tied to the name field's window; used when that field loses
		// focus and before saving.
		imm.hideSoftInputFromWindow(this.geofenceNameText.getWindowToken(), 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		Ln.v("onCreateOptionsMenu");
		inflater.inflate(R.menu.menu_baidu_map_item, menu);
		Ln.d("setting search menuitem visible %s", GeofenceMode.CREATE == this.geofenceMode);
		// Address search is offered only when creating, because a search result always builds a
		// new geofence.
		menu.findItem(R.id.menu_map_search).setVisible(GeofenceMode.CREATE == this.geofenceMode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.menu_map_search:
			// Request code 0 is the one onActivityResult checks for.
			SearchByAddressActivity.startActivityForResult(this, 0, getCurrentMapCenter());
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is only stored here and flagged; onResume builds the overlay, which runs
		// after onActivityResult.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			handleAddressSearchResult(data);
			this.isSearchResultReceived = true;
		}
	}

	/**
	 * A missing query becomes an empty string and a long one is cut to 45 characters, so a
	 * 60-character address keeps its first 45. Coordinates default to 0 when the extras are
	 * missing.
	 */
	private void handleAddressSearchResult(Intent data) {
		String query = data.getStringExtra(SearchByAddressActivity.EXTRA_QUERY);
		if (query == null) {
			query = "";
		}
		if (query.length() > 45) {
			query = query.substring(0, 45);
		}
		searchResultQuery = query;
		this.searchResultLat = (float) data.getDoubleExtra(SearchByAddressActivity.EXTRA_LAT, 0);
		this.searchResultLon = (float) data.getDoubleExtra(SearchByAddressActivity.EXTRA_LON, 0);
	}

	/**
	 * Places a geofence at the stored search result. Its default radius is half the map width in
	 * pixels, converted to metres at the current zoom rounded to a whole level.
	 */
	private void createNewGeofenceFromSearchResult() {

		GeoPoint geoPoint = createGeoPointFromLatLon(searchResultLat, searchResultLon);
		Point geoPointAsPixels = new Point();
		MapView mapView = getMap();
		// Registering the touch listener lets the user move and resize the new geofence at once.
		mapView.setOnTouchListener(this);
		mapView.getProjection().toPixels(geoPoint, geoPointAsPixels);

		this.geofenceName = searchResultQuery;
		this.newGeofenceLatitude = this.searchResultLat;
		this.newGeofenceLongitude = this.searchResultLon;
		// The centre pixels are taken before the map is recentred below; onTouch recomputes them
		// from latitude and longitude anyway.
		this.newGeofenceCenterX = geoPointAsPixels.x;
		this.newGeofenceCenterY = geoPointAsPixels.y;

		int radiusAsMarkerPixels = (getMap().getWidth() / 2);
		int zoomLevel = Math.round(getMap().getZoomLevel());
		int radiusAsMeters = (int) ChinaMapUtils.convertPixelsToDistance(newGeofenceLatitude, (byte)zoomLevel,
				radiusAsMarkerPixels);

		GeoPoint geofenceGeoPoint = new GeoPoint((int) (this.newGeofenceLatitude * 1e6),
				(int) (this.newGeofenceLongitude * 1e6));
		// Id -1 marks these overlays as unsaved, which is what clearPreviousGeofenceIfAny looks
		// for.
		this.geofenceOverlayMarker = this.mapOverlays.createGeofenceOverlayItemMarker(-1, this.geofenceName, "CIRCLE",
				true, radiusAsMeters, geofenceGeoPoint);
		this.geofenceOverlayCircle = this.mapOverlays.createGeofenceOverlayItemCircle(-1, true, radiusAsMeters,
				geofenceGeoPoint);
		this.mapOverlays.attachNewGeofenceOverlayToMap(this.geofenceOverlayMarker, this.geofenceOverlayCircle);
		this.geofenceNameText.setText(this.geofenceName);
		setMapPosition(geoPoint);
		setState(GeofenceState.MOVE_AND_RESIZE);

	}

	public void setMapPosition(GeoPoint geoPoint) {
		MapController mc = getMap().getController();
		mc.setCenter(geoPoint);
	}

	public GeoPoint createGeoPointFromLatLon(double lat, double lon) {
		// Converts degrees to microdegrees, truncating toward zero: 39.9087654 becomes 39908765.
		int latE6 = (int) (lat * 1e6);
		int lonE6 = (int) (lon * 1e6);
		return new GeoPoint(latE6, lonE6);
	}

	@Override
	public void processOnRequestSuccessfullyFinished(int requestId, int resultCode, Bundle payload) {
		// Each id is compared on its own; the matching one is cleared and the listener removed.
		// The message handling below runs for every delivered request.
		if (requestId == addGeoFenceRequestId) {
			requestHelper.removeOnRequestFinishedListener(getRequestManager());
			addGeoFenceRequestId = -1;
			showProgressDialog(false);
		}
		if (requestId == deleteGeoFenceRequestId) {
			requestHelper.removeOnRequestFinishedListener(getRequestManager());
			deleteGeoFenceRequestId = -1;
			showProgressDialog(false);
		}
		if (requestId == updateGeoFenceRequestId) {
			requestHelper.removeOnRequestFinishedListener(getRequestManager());
			updateGeoFenceRequestId = -1;
			showProgressDialog(false);
		}
		// A non-empty status message is shown in a dialog and the screen stays open; with no
		// message the hosting activity finishes.
		String message = RequestHelperUtil.getStatusMsg(payload);
		if (!TextUtils.isEmpty(message)) {
			showMessageDialog(getString(R.string.delphi_message_title_default), message);
		} else {
			if(getActivity() != null){
				getActivity().finish();
			}
		}
	}

	@Override
	public void processOnRequestUnSuccessfullyFinished(int requestId, int resultCode, Bundle payload) {
		// Failure hides the progress dialog and shows the status message but leaves the request
		// ids as they are.
		showProgressDialog(false);
		showMessageDialog(getString(R.string.delphi_message_title_default),
				RequestHelperUtil.getStatusMsg(payload));
	}

	public void confirmDeleteGeofence() {
		int msgId = R.string.geofence_delete_message;
		// This fragment is set as the dialog's target with request code 0. The dialog gets the
		// geofence id and name for its message.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		BDGeofenceDeleteDialogFragment geofenceDeleteDialogFragment = BDGeofenceDeleteDialogFragment.newInstance(getActivity(),
				this.geofenceId, this.geofenceName, msgId, false);
		geofenceDeleteDialogFragment.setTargetFragment(this, 0);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(geofenceDeleteDialogFragment, "DeleteGeofenceDialog");
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		transaction.commit();
	}

	public void deleteGeofence() {
		// Follows the same order as save: stop the loader, register the listener, send the
		// request, record the action, then show progress with the deleting message.
		destroyGeofenceLoader();
		requestHelper.addOnRequestFinishedListener(getRequestManager());
		deleteGeoFenceRequestId = requestHelper.deleteGeofence(vehicleId, userId, String.valueOf(geofenceId));
		geofenceAction = GeofenceAction.DELETE;
		showProgressDialog(true);
	}

	public void initGeofenceLoader() {
		// Loader id 1 is the only id the callbacks handle. restartLoader drops any earlier loader
		// with that id and runs a fresh query.
		getLoaderManager().restartLoader(1, null, loaderCallbacks);
	}

	public void destroyGeofenceLoader() {
		getLoaderManager().destroyLoader(1);
	}

	public void editGeofence() {
		// Looks up the loaded overlays by geofence id and reads the centre from the marker. Centre
		// pixels are set to -1 because onTouch recomputes them from the latitude and longitude.
		this.geofenceOverlayMarker = this.mapOverlays.findGeofenceMarkerById(geofenceId);
		this.geofenceOverlayCircle = this.mapOverlays.findGeofenceCircleById(geofenceId);
		newGeofenceLatitude = (float) (geofenceOverlayMarker.getgeofencePos().getLatitudeE6() / 1e6);
		newGeofenceLongitude = (float) (geofenceOverlayMarker.getgeofencePos().getLongitudeE6() / 1e6);
		newGeofenceCenterX = -1;
		newGeofenceCenterY = -1;
		getMap().setOnTouchListener(this);
		setState(GeofenceState.MOVE_AND_RESIZE);

	}

	public void createNewGeofence() {
		// All -1 values mean no centre yet. In DROP_PIN the next ACTION_DOWN places the geofence.
		createNewGeofence(GeofenceState.DROP_PIN, -1, -1, -1, -1);
	}

	public void createNewGeofence(GeofenceState state, float lat, float lon, float centerX, float centerY) {
		newGeofenceCenterX = centerX;
		newGeofenceCenterY = centerY;
		newGeofenceLatitude = lat;
		newGeofenceLongitude = lon;
		getMap().setOnTouchListener(this);
		setState(state);
	}

	/**
	 * ACTION_UP returns this value, so the end of a gesture is consumed only if the event before
	 * it was consumed, keeping map panning and geofence dragging apart.
	 */
	boolean previousEventHandled = false;

	/*
	 * Drops the pin, then moves the geofence when dragged near its center or resizes it when dragged near its outline
	 * (within 30 pixels).
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		// Converts the touch to a geographic point, then drops, moves or resizes the geofence.
		// Touches it does not consume fall through to the map for panning.
		GeoPoint motionEventGeoPoint = getMap().getProjection().fromPixels((int) (motionEvent.getX()), (int) (motionEvent.getY()));

		Ln.v("onTouch %s", motionEvent);

		// Reprojects the stored centre so pixel hit tests stay correct after the map has moved or
		// zoomed.
		if (newGeofenceLatitude != -1 && newGeofenceLongitude != -1) {
			Point p = getMap().getProjection().toPixels(new GeoPoint((int) (newGeofenceLatitude * 1e6), (int) (newGeofenceLongitude * 1e6)), null);
			newGeofenceCenterX = p.x;
			newGeofenceCenterY = p.y;
		}

		boolean eventHandled = false;
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (this.state == GeofenceState.DROP_PIN) {
				newGeofenceCenterX = motionEvent.getX();
				newGeofenceCenterY = motionEvent.getY();
				this.newGeofenceLatitude = (float) (motionEventGeoPoint.getLatitudeE6() / 1e6);
				this.newGeofenceLongitude = (float) (motionEventGeoPoint.getLongitudeE6() / 1e6);
				// As with search results, the first radius is half the map width, so a 720 pixel
				// wide map gives 360 pixels converted to metres.
				int radiusAsMarkerPixels = (getMap().getWidth() / 2);
				int zoomLevel = Math.round(getMap().getZoomLevel());
				int radiusAsMeters = (int) ChinaMapUtils.convertPixelsToDistance(newGeofenceLatitude, (byte)zoomLevel,
						radiusAsMarkerPixels);
				newGeofenceRadiusPixels = radiusAsMarkerPixels;

				GeoPoint geofenceGeoPoint = new GeoPoint((int) (this.newGeofenceLatitude * 1e6),
						(int) (this.newGeofenceLongitude * 1e6));

				this.geofenceOverlayMarker = this.mapOverlays.createGeofenceOverlayItemMarker(-1, this.geofenceName, "CIRCLE",
						true, radiusAsMeters, geofenceGeoPoint);
				this.geofenceOverlayCircle = this.mapOverlays.createGeofenceOverlayItemCircle(-1, true, radiusAsMeters,
						geofenceGeoPoint);

				this.mapOverlays.attachNewGeofenceOverlayToMap(this.geofenceOverlayMarker, this.geofenceOverlayCircle);
				setState(GeofenceState.MOVE_AND_RESIZE);
				eventHandled = true;
			} else if (this.state == GeofenceState.MOVE_AND_RESIZE) {
				// Projects a point one radius away from the centre to get the current pixel
				// radius. The touch is consumed only when it lands inside the circle, so touches
				// outside still pan the map.
				Point radiusPixelPoint = getMap().getProjection().toPixels(
						ChinaMapUtils.geoPointRadiusConverter(newGeofenceLatitude, newGeofenceLongitude,
								geofenceOverlayMarker.getRadius()),
								null);
				newGeofenceRadiusPixels = ChinaMapUtils.getDistanceBetweenPointsPixels(newGeofenceCenterX, newGeofenceCenterY,
						radiusPixelPoint.x, radiusPixelPoint.y);
				if (intersect(motionEvent)) {
					eventHandled = true;
				}
			}

			break;

		case MotionEvent.ACTION_UP:

			// Ending a gesture releases both drag locks, so the next drag is classified again.
			resizeInProgress = false;
			moveInProgress = false;
			eventHandled = previousEventHandled;
			break;
		case MotionEvent.ACTION_CANCEL:
			resizeInProgress = false;
			moveInProgress = false;
			eventHandled = true;
			break;
		case MotionEvent.ACTION_MOVE:

			// A move inside the circle is consumed even when it neither moves nor resizes.
			if (intersect(motionEvent)) {
				eventHandled = true;
			}
			if (this.state == GeofenceState.MOVE_AND_RESIZE) {
				double touchDistance = ChinaMapUtils.getDistanceBetweenPointsPixels(newGeofenceCenterX, newGeofenceCenterY,
						motionEvent.getX(), motionEvent.getY());
				Ln.v("newGeofenceRadiusPixels %s", newGeofenceRadiusPixels);
				Ln.v("touchDistance %s", touchDistance);
				// The resize test comes first. With a 200 pixel radius, a touch 215 pixels out
				// gives 15 < 30 and resizes, while one 20 pixels out moves. With a 25 pixel
				// radius, a touch 10 pixels out gives 15 < 30 and resizes, not moves.
				if ((Math.abs(touchDistance - newGeofenceRadiusPixels) < 30 && !moveInProgress) || resizeInProgress) {
					if (!resizeInProgress) {
						Ln.v("resizeInProgress starting");
					}
					resizeInProgress = true;
					// The new radius is the ground distance in metres from the centre to the
					// finger, truncated to an int and set on both overlays.
					int newRadius = (int) ChinaMapUtils.getDistanceBetweenPointsMeters(newGeofenceLatitude, newGeofenceLongitude,
							motionEventGeoPoint.getLatitudeE6() / 1e6,
							motionEventGeoPoint.getLongitudeE6() / 1e6);
					this.geofenceOverlayCircle.setRadius(newRadius);
					this.geofenceOverlayMarker.setRadius(newRadius);
					// The pixel radius follows the finger so later hit tests use the new outline.
					newGeofenceRadiusPixels = ChinaMapUtils.getDistanceBetweenPointsPixels(newGeofenceCenterX, newGeofenceCenterY,
							motionEvent.getX(), motionEvent.getY());

					getMap().refresh();
					eventHandled = true;
				} else if (touchDistance < 30 || moveInProgress) {
					if (!moveInProgress) {
						Ln.v("moveInProgress starting");
					}
					moveInProgress = true;
					// Moving gives both overlays the finger's position and updates the marker in
					// its managed overlay, then the centre pixels and degrees follow the finger.
					this.geofenceOverlayMarker.setLocation(new GeoPoint(motionEventGeoPoint.getLatitudeE6(), motionEventGeoPoint
							.getLongitudeE6()));
					this.geofenceOverlayCircle.setLocation(new GeoPoint(motionEventGeoPoint.getLatitudeE6(), motionEventGeoPoint
							.getLongitudeE6()));
					this.mapOverlays.geofenceMarkerManageOverlay.updateItem(geofenceOverlayMarker);
					newGeofenceCenterX = motionEvent.getX();
					newGeofenceCenterY = motionEvent.getY();
					this.newGeofenceLatitude = (float) (motionEventGeoPoint.getLatitudeE6() / 1e6);
					this.newGeofenceLongitude = (float) (motionEventGeoPoint.getLongitudeE6() / 1e6);

					getMap().refresh();
					eventHandled = true;
				}
			}
			break;
		}
		Ln.v("onTouch event handled %s", eventHandled);
		previousEventHandled = eventHandled;
		return eventHandled;
	}

	/**
	 * Load arguments supplied in bundle.
	 */
	private void loadBundleArguments() {
		Bundle bundle = this.getArguments();
		// Without a bundle nothing is read and every field keeps its default. Missing userId or
		// vehicleId throws, and a missing enabled flag defaults to true.
		if (bundle != null) {
			this.userId = bundle.getString("userId");
			if (this.userId == null) {
				throw new IllegalStateException("Please provide a valid userId");
			}
			this.vehicleId = bundle.getString("vehicleId");
			if (this.vehicleId == null) {
				throw new IllegalStateException("Please provide a valid vehicleId");
			}
			this.geofenceId = bundle.getInt("geofenceId", -1);
			this.isEditingGeofence = this.geofenceId != -1;
			this.geofenceName = bundle.getString("geofenceName");
			this.isGeofenceEnabled = bundle.getBoolean("geofenceEnabled", true);
			this.mapCenterLat = bundle.getInt("mapViewCenterLat");
			this.mapCenterLon = bundle.getInt("mapViewCenterLon");
			this.mapZoomLevel = bundle.getInt("mapViewZoomLevel");
		}
	}

	private void showMessageDialog(int titleId, int messageId) {
		String title = getString(titleId);
		String message = getString(messageId);
		showMessageDialog(title, message);
	}

	/**
	 * Builds a cancellable alert with a single OK button and shows it under the alertDialog tag.
	 */
	private void showMessageDialog(String title, String message) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		Fragment fragment = fm.findFragmentByTag("alertDialog");
		if (fragment != null) {
			ft.remove(fragment);
		}
		ft.addToBackStack(null);

		DialogFragment dialog = AlertDialogFragment.builder(getActivity()).title(title).message(message)
				.positive(getString(R.string.delphi_button_ok), null).cancellable(true, null).build();

		showDialog(dialog, "alertDialog");
	}

	private void showProgressDialog(boolean show) {
		// Does nothing when detached. CREATE uses the generic please-wait text, DELETE and UPDATE
		// have their own messages, and hiding resets the action to NONE.
		if(getActivity() != null){
			int titleId = R.string.delphi_message_title_default;
			int msgId = R.string.delphi_message_please_wait;

			if (show) {
				if (this.geofenceAction == GeofenceAction.DELETE) {
					msgId = R.string.delphi_geofence_deleting;
				} else if (this.geofenceAction == GeofenceAction.UPDATE) {
					msgId = R.string.delphi_geofence_updating;
				}
			} else {
				this.geofenceAction = GeofenceAction.NONE;
			}

			progressDialogHelper.showNonCancellableProgressDialog(show, titleId, msgId);
		}	
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Pending ids, including -1 for none, are saved so onCreate can restore them after
		// recreation.
		bundle.putInt("addGeoFenceRequestId", this.addGeoFenceRequestId);
		bundle.putInt("deleteGeoFenceRequestId", this.deleteGeoFenceRequestId);
		bundle.putInt("updateGeoFenceRequestId", this.updateGeoFenceRequestId);
		Ln.d("onSaveInstanceState: %s", bundle);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is dropped while paused if any request is pending, and onResume adds it
		// back for requests still in progress.
		if (addGeoFenceRequestId != -1 || deleteGeoFenceRequestId != -1 || updateGeoFenceRequestId != -1) {
			requestHelper.removeOnRequestFinishedListener(getRequestManager());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// For each pending id, a running request gets the listener and the progress dialog again.
		// A request that has ended is cleared and the dialog hidden.
		if (addGeoFenceRequestId != -1) {
			if (requestHelper.isRequestInProgress(addGeoFenceRequestId)) {
				requestHelper.addOnRequestFinishedListener(getRequestManager());
				showProgressDialog(true);
			} else {
				addGeoFenceRequestId = -1;
				showProgressDialog(false);
			}
		}
		if (deleteGeoFenceRequestId != -1) {
			if (requestHelper.isRequestInProgress(deleteGeoFenceRequestId)) {
				requestHelper.addOnRequestFinishedListener(getRequestManager());
				showProgressDialog(true);
			} else {
				deleteGeoFenceRequestId = -1;
				showProgressDialog(false);
			}
		}
		if (updateGeoFenceRequestId != -1) {
			if (requestHelper.isRequestInProgress(updateGeoFenceRequestId)) {
				requestHelper.addOnRequestFinishedListener(getRequestManager());
				showProgressDialog(true);
			} else {
				updateGeoFenceRequestId = -1;
				showProgressDialog(false);
			}
		}
		// The search result from onActivityResult is applied here. Unsaved overlays are cleared
		// first so only one new geofence is on the map.
		if (isSearchResultReceived) {
			this.isSearchResultReceived = false;
			clearPreviousGeofenceIfAny();
			createNewGeofenceFromSearchResult();
		}
		getMap().setSatellite(isShowSatellite());
	}

	private void clearPreviousGeofenceIfAny() {

		// Only overlays with id -1, which have not been saved, are removed; geofences loaded from
		// the database keep their own ids.
		if (geofenceOverlayMarker != null && (geofenceOverlayMarker.getId() == -1)) {
			mapOverlays.removeGeofenceOverlayMarker(geofenceOverlayMarker);
		}
		if (geofenceOverlayCircle != null && (geofenceOverlayCircle.getId() == -1)) {
			mapOverlays.removeGeofenceOverlayCircle(geofenceOverlayCircle);
		}
	}

	/**
	 * Loader 1 queries the stored geofences for this vehicle. Any other id, or no attached
	 * activity, returns a null loader.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
			Loader<Cursor> cursorLoader = null;
			Context context = getActivity();
			if (context != null) {
				switch (loaderId) {
				case 1:
					CursorLoader loader = new CursorLoader(context);
					loader.setUri(DelphiObuContent.GeofenceContent.CONTENT_URI);
					loader.setProjection(DelphiObuContent.GeofenceContent.CONTENT_PROJECTION);
					loader.setSelection("vehicleID = ?");
					loader.setSelectionArgs(new String[] { vehicleId });
					cursorLoader = loader;
					break;
				}
			}
			return cursorLoader;
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			int id = loader.getId();
			// Only loader 1's cursor is handed on; other ids are ignored.
			if (1 == id) {
				handleGeofencesLoaderCursorUpdate(data);
			}
		}
	};

	private void handleGeofencesLoaderCursorUpdate(Cursor cursor) {
		// Every loaded geofence is drawn first. In EDIT mode the edited one is then found by id,
		// and nothing more happens if it is missing.
		this.mapOverlays.addGeoFences(cursor, true, getDisplayDensity());
		if (this.geofenceMode == GeofenceMode.EDIT) {
			BDGeofenceOverlayItem geofenceToEdit = this.mapOverlays.findGeofenceMarkerById(geofenceId);
			if (geofenceToEdit != null) {
				int geofenceLat = geofenceToEdit.getgeofencePos().getLatitudeE6();
				int geofenceLong = geofenceToEdit.getgeofencePos().getLongitudeE6();
				
				// Points at angles 0 and 180 give the latitude extent, and 270 and 90 the
				// longitude extent, each one radius from the centre. Their absolute differences
				// are the span passed to zoomToSpan.
				int maxLat = ChinaMapUtils.extrapolate(geofenceLat, geofenceLong, 0.0, geofenceToEdit.getRadius()).getLatitudeE6();
				int minLat = ChinaMapUtils.extrapolate(geofenceLat, geofenceLong, 180.0, geofenceToEdit.getRadius()).getLatitudeE6();
				int maxLon = ChinaMapUtils.extrapolate(geofenceLat, geofenceLong, 270.0, geofenceToEdit.getRadius()).getLongitudeE6();
				int minLon = ChinaMapUtils.extrapolate(geofenceLat, geofenceLong, 90.0, geofenceToEdit.getRadius()).getLongitudeE6();
				
				setMapPosition(geofenceToEdit.getgeofencePos());
				
				getMapController().zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon));
				
				// Runs on every cursor delivery, so each reload hands the edited geofence's
				// overlays back to the touch handler.
				editGeofence();
			}
		}
	}

	private boolean intersect(MotionEvent event) {
		// Counts a touch on or inside the pixel radius as a hit: with a 100 pixel radius, a touch
		// exactly 100 pixels from the centre returns true.
		double touchDistanceFromGeofenceCenter = ChinaMapUtils.distanceBetweenPixels(newGeofenceCenterX, newGeofenceCenterY,
				event.getX(), event.getY());
		return touchDistanceFromGeofenceCenter - newGeofenceRadiusPixels <= 0;
	}

	private void setState(GeofenceState newState) {
		// Save is enabled and the name input shown only in MOVE_AND_RESIZE. In EDIT mode that
		// state also hides the start/cancel button, and DROP_PIN changes the instructions only in
		// CREATE mode.
		if (newState == GeofenceState.NONE) {
			if (this.geofenceMode == GeofenceMode.CREATE) {
				this.geofenceInstructions.setText(R.string.geofence_instructions_start_create);
			} else {
				this.geofenceInstructions.setText(R.string.geofence_instructions_start_edit);
			}
			this.startCancelButton.setText(R.string.delphi_button_start_default);
			this.saveButton.setEnabled(false);
			this.inputLayout.setVisibility(View.GONE);
		} else if (newState == GeofenceState.DROP_PIN) {
			if (this.geofenceMode == GeofenceMode.CREATE) {
				this.geofenceInstructions.setText(R.string.geofence_instructions_drop_pin);
			}
			this.startCancelButton.setText(R.string.delphi_button_cancel);
			this.saveButton.setEnabled(false);
			this.inputLayout.setVisibility(View.GONE);
		} else if (newState == GeofenceState.MOVE_AND_RESIZE) {
			if (this.geofenceMode == GeofenceMode.CREATE) {
				this.geofenceInstructions.setText(R.string.geofence_instructions_move_and_resize);
			} else {
				this.startCancelButton.setVisibility(View.GONE);
				this.geofenceInstructions.setText(R.string.geofence_instructions_move_and_resize__edit);
			}
			this.saveButton.setEnabled(true);
			this.startCancelButton.setText(R.string.delphi_button_cancel);
			this.inputLayout.setVisibility(View.VISIBLE);
		}
		state = newState;
	}

	private LatLon getCurrentMapCenter() {
		// Falls back to 0,0 when there is no map or no centre, so the search screen always gets a
		// location.
		LatLon latLon = null;
		if (getMap() != null) {
			GeoPoint mapCenter = getMap().getMapCenter();
			if (mapCenter != null) {
				latLon = new LatLon(mapCenter.getLatitudeE6() / 1E6, mapCenter.getLongitudeE6() / 1E6);
			}
		}
		if (latLon == null) {
			latLon = new LatLon(0.0, 0.0);
		}
		return latLon;
	}

	private void setActivityTitle() {
		// The host activity is cast to CreateEditGeofenceActivity, so any other host throws
		// ClassCastException. EDIT mode adds the geofence name as a second title part.
		CreateEditGeofenceActivity activity = (CreateEditGeofenceActivity) getActionBarActivity();
		if (activity != null) {
			if (isEditingGeofence) {
				activity.setActivityTitle(getString(R.string.delphi_page_title_edit_geofence), this.geofenceName);
			} else {
				activity.setActivityTitle(getString(R.string.delphi_page_title_add_geofence), null);
			}
		}
	}

	private void registerMapViewListener() {
		DelphiApplication app = (DelphiApplication) getActivity().getApplication();
		// Of these callbacks only onMapLoadFinish does anything; it starts the geofence loader.
		getMap().regMapViewListener(app.mBMapManager, new MKMapViewListener() {

			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
			}

			@Override
			public void onMapAnimationFinish() {
			}

			/**
			 * 地图加载完成回调函数
			 */
			@Override
			public void onMapLoadFinish() {
				initGeofenceLoader();
			}
		});
	}

}
