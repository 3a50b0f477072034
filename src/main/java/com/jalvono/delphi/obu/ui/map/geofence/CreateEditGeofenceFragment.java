/*
 * Lets the user create or edit one geofence for a vehicle by framing a circular or rectangular
 * shape view over a map, then sends it to the server through the injected request helper. onCreate
 * reads the launch arguments into fields, onCreateView lays the map under the shape views, and
 * onActivityCreated positions the camera, shows the shape view and starts a cursor loader that
 * draws the vehicle's other geofences as overlays. Saving goes from the name dialog through
 * saveGeofence and startSaveGeofenceRequest. The result comes back to handleRequest, which either
 * shows an error dialog or finishes the activity. The three request ids are kept across recreation
 * so onResume can reattach the result listener to requests still running.
 */
package com.jalvono.delphi.obu.ui.map.geofence;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.graphics.Point;
import com.jalvono.delphi.obu.ui.map.AbstractSupportMapFragment;
import com.jalvono.delphi.obu.ui.map.overlay.CircularGeofenceOverlay;
import com.jalvono.delphi.obu.ui.map.overlay.GeofenceOverlay;
import com.jalvono.delphi.obu.ui.map.overlay.PolygonGeofenceOverlay;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;
import com.jalvono.delphi.obu.ui.map.widget.CircularGeofenceView;
import com.jalvono.delphi.obu.ui.map.widget.GeofenceView;
import com.jalvono.delphi.obu.ui.map.widget.RectangularGeofenceView;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.DensityUtil;
import com.jalvono.delphi.obu.util.TwoButtonToggleController;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback for the geofence cursor and its own ActionMode.Callback, so both
 * the overlay reload and the edit-shape action bar report back to this instance.
 */
public class CreateEditGeofenceFragment extends AbstractSupportMapFragment implements LoaderManager.LoaderCallbacks<Cursor>,
	ActionMode.Callback {

	/**
	 * Checked in both onCreateLoader and onLoadFinished; this is the only loader the fragment
	 * starts.
	 */
	private static final int LOADER_ID_GEOFENCE_CURSOR = 1;

	/**
	 * User and vehicle ids arrive as strings and are parsed to int in extractArguments, which
	 * throws if either is absent.
	 */
	private static final String ARG_USER_ID = "extra_user_id";
	private static final String ARG_VEHICLE_ID = "extra_vehicle_id";

	/**
	 * A value above 0 puts the fragment in edit mode; absent or 0 means a new geofence.
	 */
	private static final String ARG_GEOFENCE_ID = "extra_geofence_id";
	private static final String ARG_GEOFENCE_NAME = "extra_geofence_name";
	private static final String ARG_GEOFENCE_LOCATION = "extra_geofence_location";
	private static final String ARG_GEOFENCE_RADIUS = "extra_geofence_radius";
	private static final String ARG_GEOFENCE_ENABLED = "extra_geofence_enabled";
	/**
	 * Read only when the outline coordinates give no camera target.
	 */
	private static final String ARG_GEOFENCE_CAMERA_LOCATION = "extra_map_camera_location";

	/**
	 * Saved in onSaveInstanceState and read back in onActivityCreated.
	 */
	private static final String STATE_GEOFENCE_NAME = "geofence_name";
	private static final String STATE_GEOFENCE_TYPE = "geofence_type";
	private static final String STATE_GEOFENCE_IS_EDIT_SHAPE = "geofence_is_editing_shape";

	/**
	 * Saved so a recreated fragment can still match results of requests started by the earlier
	 * instance.
	 */
	private static final String STATE_REQUEST_ID_ADD_GEOFENCE = "requestId_addGeofence";
	private static final String STATE_REQUEST_ID_UPDATE_GEOFENCE = "requestId_updateGeofence";
	private static final String STATE_REQUEST_ID_DELETE_GEOFENCE = "requestId_deleteGeofence";

	private static final String DIALOG_SAVE_GEOFENCE = "DIALOG_SAVE_GEOFENCE";
    private static final String DIALOG_ERROR = "ERROR_DIALOG";

	/**
	 * Request code for the address search activity; its result is handled in onActivityResult.
	 */
	private static final int REQUEST_CODE_ADDRESS_SEARCH = 1;

	/**
	 * CIRCULAR pairs with the first toggle and the circular view; POLYGON pairs with the second
	 * toggle and the rectangular view.
	 */
	private enum ShapeType {
		CIRCULAR,
		POLYGON
	}

	@Inject
	private DelphiRequestHelper requestHelper;

    @Inject
    private UserConfigurationManager userConfigurationManager;

	/**
	 * Name shown in the title and prefilled in the save dialog; replaced by the trimmed name on
	 * save.
	 */
	private String geofenceName; 
	private int geofenceId;
	private boolean geofenceEnabled;
	/**
	 * Radius in meters from the arguments, used only to choose the initial zoom for a circular
	 * geofence being edited.
	 */
	private float geofenceRadius;
	private boolean isEditingGeofence;
    private int vehicleId;
    private int userId;
	/**
	 * Overlays of the vehicle's other geofences, kept so a reload can remove them before drawing
	 * new ones.
	 */
	private List<GeofenceOverlay> geofenceOverlays;

	/**
	 * Initial camera centre and zoom; zoom is set only when the target comes from the
	 * camera-location argument or the configured fallback, and later holds the zoom for
	 * address-search moves.
	 */
	private LatLng target;
	private float zoom;

	private ShapeType activeShapeType;

	/**
	 * The shape view currently shown; its screen geometry is what gets converted and saved.
	 */
	private GeofenceView activeGeofenceView;
	private RelativeLayout container;
	private View crosshair;

	/**
	 * Non-null while the edit-shape action mode is running; setEditShapeEnabled uses it to avoid
	 * starting a second one.
	 */
	private ActionMode editShapeActionMode;

	/**
	 * Ids of the latest add, update and delete requests; they start at 0 and are compared in
	 * handleRequest.
	 */
	private int requestId_addGeofence;
	private int requestId_updateGeofence;
	private int requestId_deleteGeofence;

	/**
	 * Coordinates of the geofence being edited: one point for a circle centre, several for a
	 * polygon.
	 */
	private OutlineCoordinates outlineCoordinates;

	TwoButtonToggleController shapeToggleController;

	/**
	 * Null arguments become an empty bundle, but extractArguments then throws because no user id
	 * is present, so callers must supply the user and vehicle ids.
	 */
	public static CreateEditGeofenceFragment newInstance(Bundle arguments) {
		if (arguments == null) {
			arguments = new Bundle();
		}
		// Rotation, compass and tilt are turned off so the map stays flat and north-up under the
		// shape drawn in screen space.
		GoogleMapOptions options = new GoogleMapOptions();
		options.rotateGesturesEnabled(false);
		options.compassEnabled(false);
		options.tiltGesturesEnabled(false);
		bundleGoogleMapOptions(arguments, options);
		CreateEditGeofenceFragment fragment = new CreateEditGeofenceFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extractArguments();
		geofenceOverlays = new ArrayList<>();
		// Each id is restored only if its key was saved; otherwise it keeps its default of 0.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(STATE_REQUEST_ID_ADD_GEOFENCE)) {
				requestId_addGeofence = savedInstanceState.getInt(STATE_REQUEST_ID_ADD_GEOFENCE, -1);
			}
			if (savedInstanceState.containsKey(STATE_REQUEST_ID_UPDATE_GEOFENCE)) {
				requestId_updateGeofence = savedInstanceState.getInt(STATE_REQUEST_ID_UPDATE_GEOFENCE, -1);
			}
			if (savedInstanceState.containsKey(STATE_REQUEST_ID_DELETE_GEOFENCE)) {
				requestId_deleteGeofence = savedInstanceState.getInt(STATE_REQUEST_ID_DELETE_GEOFENCE, -1);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass's map view is inserted at index 0 of the container so the shape views and
		// crosshair sit above it.
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.obu__geofence_create_fragment, container, false);
		// Both shape views start hidden; setGeofenceView later shows exactly one of them.
		view.findViewById(R.id.circular_geofence_view).setVisibility(View.GONE);
		view.findViewById(R.id.rectangular_geofence_view).setVisibility(View.GONE);
		this.container = (RelativeLayout) view.findViewById(android.R.id.content);
		this.container.addView(mapView, 0);
		crosshair = view.findViewById(R.id.crosshair);

		ToggleButton circleToggle = (ToggleButton) view.findViewById(R.id.circle_toggle);
		ToggleButton squareToggle = (ToggleButton) view.findViewById(R.id.square_toggle);
		shapeToggleController = new TwoButtonToggleController(circleToggle, squareToggle);
		// The toggle starts on the shape type chosen from the arguments.
		shapeToggleController.setChecked(getCheckedWhichStateForShapeType(activeShapeType));
		shapeToggleController.setOnCheckedChangeListener(new TwoButtonToggleController.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(TwoButtonToggleController.WHICH selectedToggle) {
				// Switching the toggle swaps which shape view is visible and active.
				setGeofenceView(getGeofenceTypeForCheckedState(selectedToggle));
			}
		});
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_GEOFENCE_NAME, geofenceName);
		// Records whether the edit-shape action mode is running so onActivityCreated can re-enter
		// it.
		outState.putBoolean(STATE_GEOFENCE_IS_EDIT_SHAPE, editShapeActionMode != null);
		outState.putString(STATE_GEOFENCE_TYPE, activeShapeType.name());
		outState.putInt(STATE_REQUEST_ID_ADD_GEOFENCE, requestId_addGeofence);
		outState.putInt(STATE_REQUEST_ID_UPDATE_GEOFENCE, requestId_updateGeofence);
		outState.putInt(STATE_REQUEST_ID_DELETE_GEOFENCE, requestId_deleteGeofence);
	}

	/**
	 * Restores dialog-related state, or on first creation positions the camera, then shows the
	 * shape view, applies the edit mode, enables the options menu and starts the geofence loader.
	 */
	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		boolean editShapeModedEnabled = false;
		setActivityTitle();
		if (isMapLibraryAvailable()) {
			getMap().getUiSettings().setZoomControlsEnabled(false);
		}
		if (savedState != null) {
			geofenceName = savedState.getString(STATE_GEOFENCE_NAME);
			editShapeModedEnabled = savedState.getBoolean(STATE_GEOFENCE_IS_EDIT_SHAPE);
			activeShapeType = ShapeType.valueOf(savedState.getString(STATE_GEOFENCE_TYPE));
		} else if (isMapLibraryAvailable()) {
			if (isEditingGeofence) {
				// In edit mode, positioning waits for the container's first layout, because both
				// the fit-to-radius zoom and the bounds padding need its real size.
				container.getViewTreeObserver().addOnGlobalLayoutListener(getGeofenceViewGlobalLayoutListener());
			} else {
				moveCamera(getUpdate(target, zoom));
			}
		}

		// Must run after activeShapeType is possibly restored and before setEditShapeEnabled,
		// which uses activeGeofenceView.
		setGeofenceView(activeShapeType);
		setEditShapeEnabled(editShapeModedEnabled);
		setHasOptionsMenu(true);
		getLoaderManager().initLoader(LOADER_ID_GEOFENCE_CURSOR, null, this);

		if (isMapLibraryAvailable()) {
			// A long press anywhere on the map enters shape-edit mode, the same as the edit_shape
			// menu item.
			getMap().setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(LatLng latLng) {
					setEditShapeEnabled(true);
				}
			});
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Without the map library no menu items exist, so onPrepareOptionsMenu may find no delete
		// item.
		if (isMapLibraryAvailable()) {
			inflater.inflate(R.menu.obu__menu_fragment_create_geofence, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem delete = menu.findItem(R.id.delete);
		if (delete != null) {
			// Delete is offered only when editing, since a new geofence has nothing stored to
			// delete.
			delete.setVisible(isEditingGeofence);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.save:
				showSaveGeofenceDialog(geofenceName);
				break;
			case R.id.delete:
				showConfirmDeleteGeofenceDialog();
				break;
			case R.id.search:
				// Passes the current camera centre to the search screen; the chosen location
				// returns through onActivityResult.
				SearchByAddressActivity.startActivityForResult(this, REQUEST_CODE_ADDRESS_SEARCH, convertToLatLon(getMap().getCameraPosition().target));
				break;
			case R.id.edit_shape:
				setEditShapeEnabled(true);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		// ORs the three in-progress checks; if any request is still running the listener is
		// reattached so its result still reaches handleRequest, otherwise a progress dialog left
		// from before recreation is hidden.
		boolean requestInProgress = false;
		requestInProgress |= requestHelper.isRequestInProgress(requestId_addGeofence);
		requestInProgress |= requestHelper.isRequestInProgress(requestId_updateGeofence);
		requestInProgress |= requestHelper.isRequestInProgress(requestId_deleteGeofence);
		if (requestInProgress) {
			requestHelper.addOnRequestFinishedListener(getRequestManager());
		} else {
			hideNonCancellableProgressDialog();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume and with the registrations in startSaveGeofenceRequest and
		// deleteGeofence, so no results are delivered while paused.
		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ADDRESS_SEARCH && resultCode == Activity.RESULT_OK) {
			handleAddressSearchResult(data);
		}
	}

	// Action mode used to edit geofence shape on the map
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
		mode.getMenuInflater().inflate(R.menu.obu__context_menu_geofence_edit, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
		// Returning false tells the action mode the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
		// The action mode's delete item throws away shape edits: cancelEditableMode runs first,
		// then finish triggers onDestroyActionMode, whose stopEditableMode runs on the cancelled
		// shape.
		if (menuItem.getItemId() == R.id.delete) {
			discardEditShape();
			actionMode.finish();
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(final ActionMode actionMode) {
		// Runs however the action mode ends, including the done or back action, so the toggles and
		// crosshair always reappear and editShapeActionMode is cleared.
		setEditShapeEnabled(false);
	}
	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public void onRequestSuccessful(int requestId, int responseCode, Bundle response) {
		// Success and failure share one path; handleRequest decides the outcome from the status
		// message and error code in the response.
		handleRequest(requestId, response);
	}

	@Override
	public void onRequestFailed(int requestId, int responseCode, Bundle response) {
		handleRequest(requestId, response);
	}

	// Geofence cursor loading
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Returns null when the fragment has no activity or the id is unknown.
		CursorLoader loader = null;
		final Context context = getActivity();
		if (context != null) {
			switch (id) {
				case LOADER_ID_GEOFENCE_CURSOR:
					loader = new CursorLoader(context);
					loader.setUri(DelphiObuContent.GeofenceContent.CONTENT_URI);
					loader.setProjection(DelphiObuContent.GeofenceContent.CONTENT_PROJECTION);
					// Loads every geofence of this vehicle; the one being edited is filtered out
					// later in addGeofenceOverlaysToMap.
					loader.setSelection("vehicleID = ?");
					loader.setSelectionArgs(new String[]{String.valueOf(vehicleId)});
					break;
				default:
					break;
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		final int loaderId = loader.getId();
		switch (loaderId) {
			case LOADER_ID_GEOFENCE_CURSOR:
				// Clearing first makes each reload replace the drawn overlays instead of stacking
				// duplicates.
				clearGeofenceOverlaysFromMap();
				addGeofenceOverlaysToMap(data);
				break;
			default:
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// no op
	}
	// -----------------------------------------------------------------------------------------------------------------

	private void handleRequest(final int requestId, final Bundle response) {

		// Results whose id matches none of this fragment's three requests are ignored.
		if (requestId == requestId_addGeofence || requestId == requestId_updateGeofence || requestId == requestId_deleteGeofence) {
			hideNonCancellableProgressDialog();
			// A status message from the response wins; only when it is empty is the error extra
			// mapped, -2 to the connection-failed text and -1 to the generic error text; any other
			// code leaves the message empty and the activity finishes as on success.
			String message = RequestHelperUtil.getStatusMsg(response);
			if (TextUtils.isEmpty(message) && response.containsKey("com.jalvono.android.extras.error")) {
				int errorCode = response.getInt("com.jalvono.android.extras.error");
				switch (errorCode) {
					case -2:
						message = getString(R.string.obu__common_connection_failed);
						break;
					case -1:
						message = getString(R.string.obu__common_error);
						break;
					default:
						break;
				}
			}
			if (!TextUtils.isEmpty(message)) {
                DialogFragment errorDialog = AlertDialogFragment.builder(getActivity())
								.title(R.string.obu__common_error).message(message)
								.positive(R.string.obu__common_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										// After a failed delete the activity still closes; after a
										// 400 on save the name dialog reopens with the last name
										// so it can be corrected; other errors only dismiss the
										// dialog.
										if (requestId == requestId_deleteGeofence) {
											getActivity().finish();
										}
										else if (isValidationErrorResponse(response)) {
											showSaveGeofenceDialog(geofenceName);
										}
									}
								})
								.build();
                showDialog(errorDialog, DIALOG_ERROR);
			} else {
				// No message means the request succeeded, so the screen closes.
				getActivity().finish();
			}
		}
	}

	/**
	 * Returns true if the response was an http validation error from the server (response code 400)
	 */
	private boolean isValidationErrorResponse(Bundle response) {
		return RequestHelperUtil.getStatusCode(response) == 400;
	}

	private void setActivityTitle() {
		// In edit mode the geofence name is passed as the second title argument; for a new
		// geofence that argument is null.
		CreateEditGeofenceActivity activity = (CreateEditGeofenceActivity) getActivity();
		if (activity != null) {
			if (isEditingGeofence) {
				activity.setActivityTitle(getString(R.string.obu__page_location_geofence_editGeofence), geofenceName);
			} else {
				activity.setActivityTitle(getString(R.string.obu__page_location_geofence_createGeofence), null);
			}
		}
	}

	private void showKeyboard(final View view) {
		// shows the soft keyboard for the given view after a short delay
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The activity check covers the fragment being detached during the 200 ms delay.
				if (getActivity() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 200);
	}

	private void hideNonCancellableProgressDialog() {
		// Passing false with zero ids hides the progress dialog.
		showNonCancellableProgressDialog(false, 0, 0);
	}

	/**
	 * Fills the fields from the arguments; with no arguments nothing is set. Non-numeric ids make
	 * Integer.parseInt throw NumberFormatException.
	 */
	private void extractArguments() {
		if (getArguments() != null) {
            Bundle args = getArguments();
			String id = args.getString(ARG_USER_ID);
			if (id == null) {
				throw new IllegalStateException("Please provide a valid userId");
			} else {
				userId = Integer.parseInt(id);
			}
			id = args.getString(ARG_VEHICLE_ID);
			if (id == null) {
				throw new IllegalStateException("Please provide a valid vehicleId");
			} else {
				vehicleId = Integer.parseInt(id);
			}
			geofenceId = args.getInt(ARG_GEOFENCE_ID, 0);
			geofenceName = args.getString(ARG_GEOFENCE_NAME);
			geofenceEnabled = args.getBoolean(ARG_GEOFENCE_ENABLED, true);
			// The radius is stored as an int argument and widened to float.
			geofenceRadius = args.getInt(ARG_GEOFENCE_RADIUS);
			isEditingGeofence = geofenceId > 0;
			outlineCoordinates = args.getParcelable(ARG_GEOFENCE_LOCATION);
			// No outline or a single point means a circle; two or more points mean a polygon, e.g.
			// four rectangle corners give POLYGON.
			activeShapeType = (outlineCoordinates == null || outlineCoordinates.size() <= 1) ? ShapeType.CIRCULAR : ShapeType.POLYGON;

			// A circle is centred on its only point, a polygon on its centroid.
			switch (activeShapeType) {
				case CIRCULAR:
                    target = (outlineCoordinates != null) ?
                            MapUtil.convertLatLonToLatLng(outlineCoordinates.get(0))
                            : null;
					break;
				case POLYGON:
                    target =  (outlineCoordinates != null) ?
                            MapUtil.convertLatLonToLatLng(outlineCoordinates.getCentroid())
                            : null;
					break;
			}

			// Without outline coordinates the camera goes to the supplied camera location, or to
			// the configured fallback coordinates, including its zoom level.
			if (target == null) {
                LatLon loc = args.getParcelable(ARG_GEOFENCE_CAMERA_LOCATION);
                if (loc == null)
                    loc = userConfigurationManager.getUnknownMapCoordinates();
                target = new LatLng(loc.latitude, loc.longitude);
                zoom = loc.zoomLevel;
			}
		}
	}

	/**
	 * Needs getView(), so it may only run after onCreateView; the previous view is hidden before
	 * the new one is shown.
	 */
	private void setGeofenceView(ShapeType shapeType) {
		if (activeGeofenceView != null) {
			activeGeofenceView.setVisibility(View.GONE);
		}
		switch (shapeType) {
			case CIRCULAR:
				activeGeofenceView = (GeofenceView) getView().findViewById(R.id.circular_geofence_view);
				break;
			case POLYGON:
				activeGeofenceView = (GeofenceView) getView().findViewById(R.id.rectangular_geofence_view);
				break;
		}
		activeGeofenceView.setVisibility(View.VISIBLE);
		// Keeps activeShapeType in step with the visible view, since onSaveInstanceState and the
		// layout listener read it.
		activeShapeType = shapeType;
	}

	/**
	 * Shows a name dialog; OK and the keyboard's done action both end in saveGeofence with the
	 * typed text.
	 */
	private void showSaveGeofenceDialog(final String defaultName) {
		DialogInterface.OnClickListener positiveOnClickLister = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Dialog alert = (Dialog) dialogInterface;
				EditText editText = (EditText) alert.findViewById(R.id.edit);
				// The text field is looked up by id inside the dialog's inflated view.
				if (editText != null && editText.getText() != null) {
					saveGeofence(editText.getText().toString());
				}
			}
		};

		DialogFragment editDialog = AlertDialogFragment.builder(getActivity())
				.title(R.string.obu__page_location_geofence_saveGeofence)
				.viewId(R.layout.geofence_edit_view)
				.positive(R.string.obu__common_ok, positiveOnClickLister)
				.negative(R.string.obu__common_cancel, null)
				.showListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						final AlertDialog dialog = (AlertDialog) dialogInterface;
						// OK starts disabled when there is no default name, so a new geofence
						// cannot be saved without typing one.
						dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(defaultName));
						EditText editText = (EditText) dialog.findViewById(R.id.edit);
						if (editText != null) {
							editText.setText(defaultName);
							editText.requestFocus();
							editText.setSelection(editText.getText().length());
						}
						editText.addTextChangedListener(new TextWatcher() {
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}
							// Re-enables OK only when the text has at least one non-whitespace
							// character, e.g. "  " keeps it disabled.
							public void afterTextChanged(Editable s) {
								boolean atLeastOneNonWhiteSpaceChar = s.toString().trim().length() > 0;
								dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(atLeastOneNonWhiteSpaceChar);
							}
						});
                        showKeyboard(editText);
					}
				})
				.textViewImeAction(R.id.edit, new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
						// Other editor actions are left unhandled so the default behaviour
						// applies.
						boolean handled = false;
						switch (actionId) {
							case EditorInfo.IME_ACTION_DONE:
							case KeyEvent.KEYCODE_ENTER:
								if (textView != null && textView.getText() != null) {
									saveGeofence(textView.getText().toString());
								}
								handled = true;
								break;
						}
						return handled;
					}
				})
				.build();
        editDialog.show(getFragmentManager(), DIALOG_SAVE_GEOFENCE);
	}

	/**
	 * Edit mode sends an update that carries the geofence id; otherwise an add. The returned id is
	 * stored so handleRequest can match the result.
	 */
	private void startSaveGeofenceRequest() {
		if (isEditingGeofence) {
			requestId_updateGeofence = requestHelper.updateGeofence(
					String.valueOf(vehicleId),
                    String.valueOf(userId),
					String.valueOf(geofenceId),
					createGeofenceTransferObject());
		} else {
			requestId_addGeofence = requestHelper.addGeofence(String.valueOf(vehicleId),
                    String.valueOf(userId),
                    createGeofenceTransferObject());
		}
		// Registered after the request starts; onPause and onResume keep this registration in step
		// with the fragment's lifecycle.
		requestHelper.addOnRequestFinishedListener(getRequestManager());
	}

	private void showConfirmDeleteGeofenceDialog() {
		DialogFragment dialog = AlertDialogFragment.builder(getActivity())
				.message(R.string.obu__dialog_location_geofence_confirmDelete)
				.positive(R.string.obu__common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Deletion runs only after the user confirms.
						deleteGeofence();
					}
				})
				.negative(R.string.obu__common_cancel, null)
				.build();
        showDialog(dialog, "DIALOG");
	}

	private void deleteGeofence() {
		// The listener is registered before the request is sent, and the non-cancellable progress
		// dialog stays up until handleRequest hides it.
		requestHelper.addOnRequestFinishedListener(getRequestManager());
		requestId_deleteGeofence = requestHelper.deleteGeofence(String.valueOf(vehicleId),
                String.valueOf(userId),
                String.valueOf(geofenceId));
		showNonCancellableProgressDialog(true, 0, R.string.obu__page_location_geofence_progressDelete);
	}

	/**
	 * Trims the name; a blank name starts no request and shows no progress dialog.
	 */
	private void saveGeofence(String name) {
		if (!TextUtils.isEmpty(name.trim())) {
			geofenceName = name.trim();
			startSaveGeofenceRequest();
			showNonCancellableProgressDialog(true, 0, R.string.obu__page_location_geofence_progressSave);
		}
	}

	/**
	 * Converts the visible shape into the object sent to the server: a circle becomes one centre
	 * coordinate plus a radius in meters, a rectangle its four corner coordinates with radius 0.
	 * The geofence id in the object is 0; updates pass the id separately.
	 */
	private Geofence createGeofenceTransferObject() {
		OutlineCoordinates radiusOutline;
		Geofence.Type type;
		int radius = 0;
        if (CircularGeofenceView.class.isInstance(activeGeofenceView)) {
			radiusOutline = convertLatLngToTransferObjectMap(getCenter());
			radius = getRadius();
			type = Geofence.Type.CIRCLE;
		} else if (RectangularGeofenceView.class.isInstance(activeGeofenceView)) {
			radiusOutline = convertRectanglePointsToLatLngTransferObjectMap(getRectanglePoints());
			type = Geofence.Type.POLYGON;
		} else {
			throw new IllegalArgumentException("Bad GeofenceView state");
		}
        return new Geofence(0, vehicleId, geofenceEnabled, geofenceName, type, radius, radiusOutline);
	}

	/**
	 * Converts pixels to dp, then to ground meters at the camera's latitude and zoom; adding 0.5
	 * before the int cast rounds to the nearest meter, e.g. 152.6 becomes 153. Returns 0 when the
	 * map library is unavailable.
	 */
	private int convertRadiusPixelToMeters(float radiusPixel){
		int radiusMeters = 0;
		if (isMapLibraryAvailable()) {
			final double centerLat = getMap().getCameraPosition().target.latitude;
			final float zoom = getMap().getCameraPosition().zoom;
			int radiusDp = DensityUtil.convertPixelToDip(getResources().getDisplayMetrics(), (int) (radiusPixel));
			radiusMeters = (int) (MapUtil.calculateGroundDistanceDp(centerLat, zoom, radiusDp) + 0.5);
		}
		return radiusMeters;
	}

	/**
	 * Takes the container's smaller side, scales it by the coverage factor resource and halves it
	 * to get the pixel span the radius should fill; for example, a 1000 px side with a factor of
	 * 0.5 gives 250 px, converted to dp before MapUtil computes the zoom.
	 */
	private float getMapZoomForViewSize(double latitude, float radius, int size) {
		TypedValue typedValue = new TypedValue();
		getResources().getValue(R.dimen.obu__geofence_coverage_factor, typedValue, true);
		int coverage = (int) ((size * typedValue.getFloat()) / 2.0F);
		int coverageDp = DensityUtil.convertPixelToDip(getResources().getDisplayMetrics(), coverage);
		return (float) MapUtil.calculateMapZoom(latitude, radius, coverageDp);
	}

	/**
	 * Valid only while the circular view is active; createGeofenceTransferObject checks the view
	 * type before calling this.
	 */
	private int getRadius() {
		CircularGeofenceView circle = (CircularGeofenceView) activeGeofenceView;
		return convertRadiusPixelToMeters(circle.getRadius());
	}

	private LatLng getCenter() {
		CircularGeofenceView circle = (CircularGeofenceView) activeGeofenceView;
		Point centerPoint = circle.getCenter();
		return convertPointToLatLng(centerPoint);
	}

	private Point[] getRectanglePoints() {
		RectangularGeofenceView rectangle = (RectangularGeofenceView) activeGeofenceView;
		return rectangle.getPoints();
	}

	/**
	 * Returns null when the map library is unavailable, so each corner becomes null in that case.
	 */
	private LatLon convertPointToLatLon(Point point) {
		LatLon latLon = null;
		if (isMapLibraryAvailable()) {
			LatLng latLng = getMap().getProjection().fromScreenLocation(point);
			latLon = new LatLon(latLng.latitude, latLng.longitude);
		}
		return latLon;
	}

	private LatLng convertPointToLatLng(Point point) {
		LatLng latLng = null;
		if (isMapLibraryAvailable()) {
			latLng = getMap().getProjection().fromScreenLocation(point);
		}
		return latLng;
	}

	/**
	 * A single-point outline, which extractArguments reads back as a circle.
	 */
	private OutlineCoordinates convertLatLngToTransferObjectMap(LatLng latLng) {
		final OutlineCoordinates transferObject = new OutlineCoordinates();
		transferObject.add(MapUtil.convertLatLngToLatLon(latLng));
		return transferObject;
	}

	/**
	 * Reads exactly the first four points returned by the rectangular view, in their given order.
	 */
	private OutlineCoordinates convertRectanglePointsToLatLngTransferObjectMap(Point[] points) {
		final List<LatLon> latLons = new ArrayList<>();
		latLons.add(convertPointToLatLon(points[0]));
		latLons.add(convertPointToLatLon(points[1]));
		latLons.add(convertPointToLatLon(points[2]));
		latLons.add(convertPointToLatLon(points[3]));
		final OutlineCoordinates transferObject = new OutlineCoordinates();
		transferObject.addAll(latLons);
		return transferObject;
	}

	/**
	 * While editing, the shape toggles and crosshair are hidden and the shape view accepts
	 * changes; the action mode is started only once. Disabling just drops the reference, because
	 * this path is also reached from onDestroyActionMode while the mode is already ending.
	 */
	private void setEditShapeEnabled(final boolean enabled) {
		shapeToggleController.setVisibility(enabled ? View.GONE : View.VISIBLE);
		crosshair.setVisibility(enabled ? View.GONE : View.VISIBLE);
		if (enabled) {
			activeGeofenceView.startEditableMode();
		} else {
			activeGeofenceView.stopEditableMode();
		}
		if (enabled) {
			if (editShapeActionMode == null) {
				editShapeActionMode = ((ActionBarActivity)getActivity()).startSupportActionMode(this);
			}
		} else {
			editShapeActionMode = null;
		}
	}

	private void discardEditShape() {
		activeGeofenceView.cancelEditableMode();
	}

	private void handleAddressSearchResult(final Intent data) {
		if (isMapLibraryAvailable()) {
			// Keeps the current zoom unless it is 5 or less, e.g. zoom 3 becomes 12 while zoom 8
			// stays 8; the camera then animates to the returned coordinates.
			setZoom(getMap().getCameraPosition().zoom); // maintain current zoom level
			if (isZoomedOutTooFar()) {
				setZoom(12); // set to arbitrary zoom level when above "too far zoomed out" threshold
			}
			animateCamera(
					getUpdate(
							getLatLong(
									(float) data.getDoubleExtra(SearchByAddressActivity.EXTRA_LAT, 0),
									(float) data.getDoubleExtra(SearchByAddressActivity.EXTRA_LON, 0)
							),
							zoom));
		}
	}

	private LatLng getLatLong(float latitude, float longitude) {
		return new LatLng(latitude, longitude);
	}

	/**
	 * Inclusive threshold: a zoom of exactly 5 counts as too far out.
	 */
	private boolean isZoomedOutTooFar() {
		final float tooFarThreshold = 5;
		return getMap().getCameraPosition().zoom <= tooFarThreshold;
	}

	private void setZoom(float zoom) {
        this.zoom = zoom;
	}

	private LatLon convertToLatLon(LatLng latLng) {
		return new LatLon(latLng.latitude, latLng.longitude);
	}

	// positions the camera on the geofence being edited once the container has been laid out
	private ViewTreeObserver.OnGlobalLayoutListener getGeofenceViewGlobalLayoutListener() {
		return new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (container != null) {
					int minLength = Math.min(container.getWidth(), container.getHeight());
					if (minLength > 0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						if (ShapeType.CIRCULAR.equals(activeShapeType)) {
							final float zoom = getMapZoomForViewSize(target.latitude, geofenceRadius, minLength);
							moveCamera(getUpdate(target, zoom));
						} else {
							moveCamera(getUpdate(
									getOutlineCoordinateBounds(),
									(int) (getResources().getDimension(R.dimen.obu__map_bounds_padding) + 0.5f)));
							// The corners are placed only after moveCamera, so the projection used
							// by getOutlineCoordinatePoints reflects the new camera.
							if (RectangularGeofenceView.class.isInstance(activeGeofenceView)) {
								((RectangularGeofenceView)activeGeofenceView).setPoints(getOutlineCoordinatePoints());
							}
						}
					}
				}
			}
		};
	}

	// -----------------------------------------------------------------------------------------------------------------
	private void moveCamera(CameraUpdate update) {
		// Called only after isMapLibraryAvailable has been checked by its callers in this class.
		getMap().moveCamera(update);
	}

	private void animateCamera(final CameraUpdate update) {
		getMap().animateCamera(update);
	}

	private CameraUpdate getUpdate(final LatLng location, final float zoom) {
		return CameraUpdateFactory.newLatLngZoom(location, zoom);
	}

	/**
	 * Padding is in pixels; the caller rounds the bounds-padding dimension to the nearest whole
	 * pixel.
	 */
	private CameraUpdate getUpdate(final LatLngBounds bounds, final int padding) {
		return CameraUpdateFactory.newLatLngBounds(bounds, padding);
	}

	// -----------------------------------------------------------------------------------------------------------------

	private void addGeofenceOverlaysToMap(Cursor cursor) {
		if (cursor.moveToFirst()) {
			int geofenceIdDbColumnIndex = cursor.getColumnIndex("geofenceID");
			int nameIdDbColumnIndex = cursor.getColumnIndex("name");
			int radiusIdDbColumnIndex = cursor.getColumnIndex("radius_meters");
			int typeIdDbColumnIndex = cursor.getColumnIndex("geofenceTypeEnum");
			int jsonCoordsIdDbColumnIndex = cursor.getColumnIndex("coordinates_outline");
			int enabledIdDbColumnIndex = cursor.getColumnIndex("enabled");

			while (!cursor.isAfterLast()) {
				final int id = cursor.getInt(geofenceIdDbColumnIndex);
				if (id == geofenceId) {
					cursor.moveToNext();
					continue;
				}
				final String name = cursor.getString(nameIdDbColumnIndex);
				final int radiusMeters = cursor.getInt(radiusIdDbColumnIndex);
				// The stored enabled flag controls only overlay visibility; disabled geofences are
				// still added but hidden.
				final boolean enabled = cursor.getInt(enabledIdDbColumnIndex) == 1;
				// The stored type string must match a Geofence.Type name; CIRCLE uses the first
				// outline point as its centre, any other type is drawn as a polygon.
				final Geofence.Type type = Geofence.Type.valueOf(cursor.getString(typeIdDbColumnIndex));
				final OutlineCoordinatesJsonConverter jsonConverter = new OutlineCoordinatesJsonConverter(cursor.getString(jsonCoordsIdDbColumnIndex));
				OutlineCoordinates outlineCoords = jsonConverter.toOutlineCoordinates();
				final GeofenceOverlay overlay;
				if (Geofence.Type.CIRCLE.equals(type)) {
					overlay = CircularGeofenceOverlay.builder()
							.id(id)
							.name(name)
							.radius(radiusMeters)
							.center(MapUtil.convertLatLonToLatLng(outlineCoords.get(0)))
							.visible(enabled)
							.strokeWidth(getResources().getDimension(R.dimen.obu__geofence_stroke_width))
							.borderColor(getResources().getColor(R.color.obu__geofence_border_color))
							.fillColor(getResources().getColor(R.color.obu__geofence_fill_color))
							.pinResourceId(R.drawable.obu__geofence_pin)
							.build();
				} else {
					overlay = PolygonGeofenceOverlay.builder()
							.id(id)
							.add(outlineCoords)
							.name(name)
							.visible(enabled)
							.strokeWidth(getResources().getDimension(R.dimen.obu__geofence_stroke_width))
							.borderColor(getResources().getColor(R.color.obu__geofence_border_color))
							.fillColor(getResources().getColor(R.color.obu__geofence_fill_color))
							.pinResourceId(R.drawable.obu__geofence_pin)
							.build();
				}
				if (overlay != null) {
					overlay.add(getMap());
					// Each added overlay is tracked so clearGeofenceOverlaysFromMap can remove it
					// before the next reload.
					geofenceOverlays.add(overlay);
				}
				cursor.moveToNext();
			}
		}
	}

	private void clearGeofenceOverlaysFromMap() {
		// When the map library is unavailable the list is left as is.
		if (isMapLibraryAvailable()) {
			for (GeofenceOverlay geofenceOverlay : geofenceOverlays) {
				geofenceOverlay.remove();
			}
			geofenceOverlays.clear();
		}
	}

	/**
	 * FIRST, the circle toggle, maps to CIRCULAR; anything else maps to POLYGON.
	 */
	private ShapeType getGeofenceTypeForCheckedState(TwoButtonToggleController.WHICH which) {
		return which == TwoButtonToggleController.WHICH.FIRST ? ShapeType.CIRCULAR : ShapeType.POLYGON;
	}

	private TwoButtonToggleController.WHICH getCheckedWhichStateForShapeType(ShapeType shapeType) {
		return ShapeType.CIRCULAR.equals(shapeType) ? TwoButtonToggleController.WHICH.FIRST : TwoButtonToggleController.WHICH.SECOND;
	}

	/**
	 * Returns a LatLng bounds object built from the current outlineCoordinates field of this instance.
	 * Used to set the map camera position to show the entire shape for the geofence being edited.
	 */
	private LatLngBounds getOutlineCoordinateBounds() {
		// Used only for polygons, which always have two or more points; LatLngBounds.Builder.build
		// throws if no point was included.
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (LatLon coord : outlineCoordinates) {
			builder.include(new LatLng(coord.latitude, coord.longitude));
		}
		return builder.build();
	}

	/**
	 * Returns a Point array (screen coordinates) translated from the current outlineCoordinates field of this instance.
	 * Used to position the shape when editing an existing geofence.
	 */
	private Point[] getOutlineCoordinatePoints() {
		// One screen point per stored coordinate, projected with the map's current camera, so the
		// caller must move the camera first.
		Point[] points = new Point[outlineCoordinates.size()];
		for (int i=0; i<outlineCoordinates.size();i++) {
			points[i] = new Point(getMap().getProjection().toScreenLocation(MapUtil.convertLatLonToLatLng(outlineCoordinates.get(i))));
		}
		return points;
	}
}
