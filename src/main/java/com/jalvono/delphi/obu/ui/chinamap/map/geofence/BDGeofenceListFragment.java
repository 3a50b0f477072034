/*
 * Lists the geofences stored for one vehicle and lets the user open one for editing, start
 * creating a new one, or switch one on or off from its row checkbox. A cursor loader queries the
 * geofence content provider by vehicle id and hands each result cursor to a ResourceCursorAdapter.
 * Each adapter row carries a view holder and a checkbox listener. A checkbox click builds a
 * Geofence from that row, sends an update through the request helper, stores the returned request
 * id and shows a progress dialog. The request callbacks, onResume and onPause use that id to
 * decide when to listen for results and when to dismiss the dialog. Create and edit both launch
 * the same activity with a bundle holding the map camera and the vehicle, user and OBU ids.
 */
package com.jalvono.delphi.obu.ui.chinamap.map.geofence;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.chinamap.util.ChinaMapUtils;
import com.jalvono.delphi.obu.ui.map.geofence.CreateEditGeofenceActivity;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.ProgressDialogFragment;

import roboguice.util.Ln;

/**
 * The request id field below is static, so every instance of this fragment shares it and it
 * outlives any single instance; -1 means no update is pending, and the handlers below set it back
 * to -1 once the pending request is done.
 */
public class BDGeofenceListFragment extends DelphiRoboFragment {
    // the member variable that keeps track the id of the executing geofence update request.
    public static int geoFenceUpdatedRequestId = -1;

    private ListView listView; // the to-be-populated ListView.

    @Inject
    private DelphiRequestHelper requestHelper;

    private CustomCursorAdapter mListAdapter; // the Adapter that populates the ListView.

    /**
     * Set by onCreateLoader; onCreate restarts the loader only while this is still false.
     */
    private boolean loaderInitialized = false;

    /**
     * Map camera centre in microdegrees, as returned by getLatitudeE6 and getLongitudeE6, plus an
     * integer zoom; all are derived in onCreate and forwarded to the create/edit screen by
     * prepareBundleArguments.
     */
    private int mapCenterLat;
    private int mapCenterLon;
    private int mapZoomLevel;
    private String vehicleId;
    private String userId;
    private String obuId;

    /**
     * Selects the progress message: 0 when a checkbox click is disabling a geofence, 1 when it is
     * enabling one, and -1 when no dialog is up; showProgressDialog(false) resets it to -1.
     */
    private int dialogStatus = -1;

    @Inject
    private UserConfigurationManager userConfigurationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the pending request id so that onResume can reattach to a request started
        // before the fragment was recreated.
        if (savedInstanceState != null) {
            geoFenceUpdatedRequestId = savedInstanceState
                    .getInt("geoFenceUpdatedRequestId");
        }

        // The arguments must be set before onCreate runs, since they are read without a null
        // check.
        Bundle arguments = getArguments();
        vehicleId = arguments.getString("vehicleId");
        userId = arguments.getString("userId");
        obuId = arguments.getString("obuId");

        LatLon latLon = arguments.getParcelable("extra_map_camera_location");
        // If the caller supplied no camera location, the configured fallback coordinates centre
        // the map.
        if (latLon == null) {
            latLon = userConfigurationManager.getUnknownMapCoordinates();
        }
        GeoPoint geoPoint = ChinaMapUtils.latLonToGeoPoint(latLon);
        // getLatitudeE6 returns microdegrees, so a point at 39.9 degrees gives 39900000; the cast
        // on the zoom level drops any fraction.
        mapCenterLat = geoPoint.getLatitudeE6();
        mapCenterLon = geoPoint.getLongitudeE6();
        mapZoomLevel = (int) latLon.zoomLevel;

        if (!loaderInitialized) {
            // Loader id 1 is the only id that onCreateLoader and the callbacks handle;
            // restartLoader discards any earlier loader with that id and runs the query again.
            getLoaderManager().restartLoader(1, null, loaderCallbacks);
        }

        // Prepare the CustomCursorAdapter which binds the Geofence data
        // with the ListView.
        mListAdapter = new CustomCursorAdapter(getActivity(), R.layout.list_row_geofence);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Pairs with the restore in onCreate; the field is static, so the bundle is what carries
        // the id into a recreated process.
        bundle.putInt("geoFenceUpdatedRequestId", geoFenceUpdatedRequestId);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops receiving results while paused; onResume later asks the helper about the request
        // instead of relying on a callback.
        if (geoFenceUpdatedRequestId != -1) {
            requestHelper.removeOnRequestFinishedListener(getRequestManager());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the request is still running, listening resumes and the dialog is shown again; if it
        // finished while paused, its result never reached this fragment, so the id is cleared and
        // the dialog is removed.
        if (geoFenceUpdatedRequestId != -1) {
            boolean inProgress = requestHelper
                    .isRequestInProgress(geoFenceUpdatedRequestId);

            if (inProgress) {
                requestHelper.addOnRequestFinishedListener(getRequestManager());
                showProgressDialog(true);
            } else {
                geoFenceUpdatedRequestId = -1;
                showProgressDialog(false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Ln.d("onActivityCreated: %s", savedInstanceState);

        if (getActivity() != null) {
            // The hosting activity must be a DelphiMenuLoaderActivity, or this cast throws
            // ClassCastException.
            DelphiMenuLoaderActivity activity = (DelphiMenuLoaderActivity) getActivity();
            activity.updateActivityTitleWithSelectedVehicleId(vehicleId, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.geofence_list_layout, container, false);

        // Find the ListView and assign the Adapter (CustomCursorAdapter in this case).
        listView = (ListView) v.findViewById(android.R.id.list);
        // mListAdapter is created in onCreate, which runs before onCreateView, so it is already
        // set here.
        listView.setAdapter(mListAdapter);

        // Enable the list item to respond to the onClick() events.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View itemView, int currentItemIndex,
                                    long itemId) {
                // The position is the row index in the adapter and is used to read that row from
                // the cursor.
                startGeofenceFragmentForEditing(currentItemIndex);
            }
        });

        TextView title = (TextView) v.findViewById(R.id.geofence_list_title);
        title.setText(R.string.geofence_list_overview_header);

        Button button = (Button) v.findViewById(R.id.add_geofence_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Creation is capped at six geofences: with five rows the create screen opens, and
                // with six the hint dialog appears instead.
                if (mListAdapter.getCount() < 6) {
                    startGeofenceFragment();
                } else {
                    showMessageDialog(R.string.geofence_information, R.string.geofence_hint);
                }
            }
        });

        return v;
    }

    /**
     * Starts with no cursor and with auto-requery off; rows appear once onLoadFinished passes a
     * cursor in through changeCursor.
     */
    private class CustomCursorAdapter extends ResourceCursorAdapter {

        public CustomCursorAdapter(Context context, int layout) {
            super(context, layout, null, false);
        }

        @Override
        public void bindView(View convertView, Context context, Cursor c) {

            // Relies on newView having stored a RowViewHolder as the row's tag.
            RowViewHolder viewHolder = (RowViewHolder) convertView.getTag();
            CheckBox checkBox = viewHolder.mCheckBox;
            TextView title = viewHolder.mTextView;

            int nameCol = c.getColumnIndex("name");
            String name = c.getString(nameCol);
            title.setText(name);

            int geofenceIdCol = c
                    .getColumnIndex("geofenceID");
            int geofenceId = c.getInt(geofenceIdCol);
            // The geofence id is stored on the title view's tag as an Integer.
            title.setTag(Integer.valueOf(geofenceId));

            int enabledCol = c.getColumnIndex("enabled");
            // A nonzero enabled column means checked: 1 shows a tick and 0 shows an empty box.
            checkBox.setChecked(c.getInt(enabledCol) != 0);

        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            // Inflates its own row layout and attaches the checkbox listener once for each new
            // row; recycled rows only go through bindView.
            View view = View.inflate(context, R.layout.list_row_geofence, null);
            RowViewHolder viewHolder = new RowViewHolder();
            viewHolder.mCheckBox = (CheckBox) view
                    .findViewById(R.id.geofence_checkbox);
            viewHolder.mTextView = (TextView) view.findViewById(R.id.geofence_name);
            viewHolder.mImageView = (ImageView) view
                    .findViewById(R.id.geofence_image);

            View.OnClickListener mOnCheckBoxClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The checkbox's parent is taken as the row view, so this depends on the
                    // checkbox sitting directly in the row layout; getItemAtPosition returns the
                    // adapter's cursor moved to that row.
                    int i = listView.getPositionForView((View) v.getParent());

                    Cursor geofenceCursor = (Cursor) listView
                            .getItemAtPosition(i);

                    if (geofenceCursor != null) {
                        // Collect the values needed for the geofence update request
                        int geofenceId = geofenceCursor
                                .getInt(geofenceCursor
                                        .getColumnIndex("geofenceID"));

                        int coorIndex = geofenceCursor.getColumnIndex("coordinates_outline");
                        String postiton = geofenceCursor.getString(coorIndex);
                        // Only the first outline point is kept, so the outline needs at least one
                        // point. It is scaled to microdegrees (30.5 becomes 30500000), converted
                        // from GCJ-02 to WGS84, and scaled back to degrees as the single
                        // coordinate sent.
                        OutlineCoordinatesJsonConverter converter = new OutlineCoordinatesJsonConverter(postiton);
                        OutlineCoordinates coordinates = converter.toOutlineCoordinates();
                        GeoPoint validstartPoint = new GeoPoint((int) (coordinates.get(0).latitude * 1E6), (int) (coordinates.get(0).longitude * 1E6));
                        GeoPoint wgs84ValidstartPoint = ChinaMapUtils.convertFromGCJ02ToWGS84(validstartPoint);
                        coordinates = new OutlineCoordinates();
                        LatLon latLon = new LatLon(wgs84ValidstartPoint.getLatitudeE6() / 1E6, wgs84ValidstartPoint.getLongitudeE6() / 1E6);
                        coordinates.add(latLon);

                        boolean geofenceEnabled = geofenceCursor.getInt(geofenceCursor
                                .getColumnIndex("enabled")) != 0;

                        String geofenceName = geofenceCursor
                                .getString(geofenceCursor
                                        .getColumnIndex("name"));

                        Geofence.Type geofenceType = Geofence.Type
                                .valueOf(geofenceCursor
                                        .getString(geofenceCursor
                                                .getColumnIndex("geofenceTypeEnum")));

                        int geofenceRadius = geofenceCursor
                                .getInt(geofenceCursor
                                        .getColumnIndex("radius_meters"));

                        // The enabled flag is inverted so that the update carries the opposite of
                        // the state stored in the row; the name, type and radius are passed on
                        // unchanged.
                        Geofence updateGeofenceRequestInfo = new Geofence(-1,
                                Integer.parseInt(vehicleId), !geofenceEnabled,
                                geofenceName, geofenceType, geofenceRadius, coordinates);

                        // The listener is registered before the request is sent, so the callbacks
                        // are in place when its result arrives.
                        requestHelper.addOnRequestFinishedListener(getRequestManager());

                        geoFenceUpdatedRequestId = requestHelper.updateGeofence(vehicleId, userId,
                                String.valueOf(geofenceId), updateGeofenceRequestInfo);

                        RowViewHolder viewHolder = new RowViewHolder();
                        // v is the checkbox itself, so findViewById returns it. The click has
                        // already toggled it, so an unchecked box means the user is disabling the
                        // geofence, and the progress dialog then shows the disabling message.
                        viewHolder.mCheckBox = (CheckBox) v
                                .findViewById(R.id.geofence_checkbox);

                        dialogStatus = 1;
                        if (!viewHolder.mCheckBox.isChecked()) {
                            dialogStatus = 0;
                        }

                        showProgressDialog(true);
                    }
                }
            };

            viewHolder.mCheckBox.setOnClickListener(mOnCheckBoxClickListener);

            view.setTag(viewHolder);

            return view;
        }
    }

    /**
     * Caches each row's views on the row's tag so that bindView does not repeat findViewById
     * lookups.
     */
    protected static class RowViewHolder {
        public CheckBox mCheckBox;
        public TextView mTextView;
        public ImageView mImageView;
    }

    public void startGeofenceFragment() {
        Bundle bundle = prepareBundleArguments();
        // Passes id -1 and an empty name for a new geofence; these are the same defaults the
        // editing path keeps when it reads no row.
        bundle = addGeofenceFragmentArguments(bundle, -1, "");

        CreateEditGeofenceActivity.startActivity(getActivity(), bundle);
    }

    public void startGeofenceFragmentForEditing(int position) {
        int geofenceId = -1;
        String geofenceName = "";
        boolean geofenceEnabled = false;

        // A negative position or a null cursor leaves the defaults in place, so the activity
        // receives id -1, an empty name and a disabled flag.
        if (position > -1) {

            Cursor geofenceCursor = (Cursor) listView.getItemAtPosition(position);

            if (geofenceCursor != null) {
                geofenceId = geofenceCursor.getInt(geofenceCursor
                        .getColumnIndex("geofenceID"));

                geofenceName = geofenceCursor.getString(geofenceCursor
                        .getColumnIndex("name"));

                geofenceEnabled = geofenceCursor.getInt(geofenceCursor
                        .getColumnIndex("enabled")) != 0;
            }
        }

        Bundle bundle = prepareBundleArguments();
        bundle = addGeofenceFragmentArguments(bundle, geofenceId, geofenceName,
                geofenceEnabled);

        CreateEditGeofenceActivity.startActivity(getActivity(), bundle);
    }

    /**
     * This overload is used for creation and writes no enabled flag.
     */
    public Bundle addGeofenceFragmentArguments(Bundle bundle, int geofenceId,
                                               String geofenceName) {
        bundle.putInt("geofenceId", geofenceId);
        bundle.putString("geofenceName", geofenceName);

        return bundle;
    }

    public Bundle addGeofenceFragmentArguments(Bundle bundle, int geofenceId,
                                               String geofenceName, boolean isEnabled) {
        bundle.putInt("geofenceId", geofenceId);
        bundle.putString("geofenceName", geofenceName);
        bundle.putBoolean("geofenceEnabled", isEnabled);

        return bundle;
    }

    /**
     * Builds the extras shared by create and edit: the camera centre and zoom computed in
     * onCreate, plus the vehicle, user and OBU ids.
     */
    public Bundle prepareBundleArguments() {
        Bundle bundle = new Bundle();
        bundle.putInt("mapViewCenterLat", mapCenterLat);
        bundle.putInt("mapViewCenterLon", mapCenterLon);
        bundle.putInt("mapViewZoomLevel", mapZoomLevel);
        bundle.putString("vehicleId", vehicleId);
        bundle.putString("userId", userId);
        bundle.putString("obuId", obuId);

        return bundle;
    }

    private void showMessageDialog(int titleResId, int messageResId) {
        final String title = getString(titleResId);
        final String message = getString(messageResId);

        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        Fragment prev = fm.findFragmentByTag("alertDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        AlertDialogFragment.builder(getActivity()).title(title).message(message)
                .positive(R.string.ok, null).cancellable(true, null).build()
                .show(fm, "alertDialog");
    }

    private void showProgressDialog(boolean visible) {

        // Does nothing while detached from an activity. Showing first dismisses any dialog tagged
        // progress before adding a new one. dismissAllowingStateLoss lets this run even after the
        // state has been saved.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();

            if (visible) {
                DialogFragment previousFragment = (DialogFragment) fm
                        .findFragmentByTag("progress");
                if (previousFragment != null) {
                    previousFragment.dismissAllowingStateLoss();
                }

                // The title and message are fixed, except that dialogStatus 0 swaps in the
                // disabling message.
                int titleResId = R.string.decommission_vehicle_progress_title;
                int messageResId = R.string.message_processing;

                if (dialogStatus == 0) {
                    messageResId = R.string.geofence_disabling_message;
                }

                ProgressDialogFragment progressFragment = ProgressDialogFragment
                        .newInstance(getActivity(), titleResId, messageResId, false, null);

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(progressFragment, "progress");
                transaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                transaction.commit();
            } else {
                ProgressDialogFragment previousFragment = (ProgressDialogFragment) fm
                        .findFragmentByTag("progress");
                if (previousFragment != null) {
                    previousFragment.dismissAllowingStateLoss();
                }

                // Hiding also resets dialogStatus, so the next dialog shows the generic message
                // unless a checkbox click sets it again.
                dialogStatus = -1;
            }
        }
    }

    @Override
    public void processOnRequestSuccessfullyFinished(int requestId, int responseCode,
                                                     Bundle responseData) {
        Ln.d("processOnRequestSuccessfullyFinished - requestId: %s, resultCode: %s, payload: %s",
                requestId, responseCode, responseData);

        // Only the pending update clears the id and dismisses the dialog; results for other
        // request ids pass through untouched.
        if (requestId == geoFenceUpdatedRequestId) {
            geoFenceUpdatedRequestId = -1;

            showProgressDialog(false);
        }

        // The listener is dropped whenever nothing is pending, including when an unrelated request
        // finishes after the update has completed.
        if (geoFenceUpdatedRequestId == -1) {
            requestHelper.removeOnRequestFinishedListener(getRequestManager());
        }
    }

    @Override
    public void processOnRequestUnSuccessfullyFinished(int requestId, int responseCode,
                                                       Bundle responseData) {
        Ln.d("processOnRequestUnSuccessfullyFinished - requestId: %s, resultCode: %s, payload: %s",
                requestId, responseCode, responseData);

        // Failure cleans up the same way as success: the dialog is dismissed, the id is cleared
        // and the listener is removed.
        if (requestId == geoFenceUpdatedRequestId) {

            showProgressDialog(false);

            geoFenceUpdatedRequestId = -1;
            requestHelper.removeOnRequestFinishedListener(getRequestManager());
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = null;
            Context context = getActivity();
            // Returns null while detached; otherwise only id 1 gets a loader, filtered by the
            // vehicle id from the arguments.
            if (context == null) {
                return null;
            }
            switch (id) {
                case 1:
                    // populate the list view with the geofences associated with the vehicle
                    cursorLoader = new CursorLoader(context);
                    cursorLoader.setUri(DelphiObuContent.GeofenceContent.CONTENT_URI);
                    cursorLoader.setProjection(DelphiObuContent.GeofenceContent.CONTENT_PROJECTION);
                    cursorLoader.setSelection("vehicleID = ?");
                    cursorLoader.setSelectionArgs(new String[]{vehicleId});
                    break;
            }
            // Also set for unknown ids, which return a null loader.
            loaderInitialized = true;
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == 1) {
                // changeCursor closes the previous cursor, so cursors from earlier loads must not
                // be kept or used.
                mListAdapter.changeCursor(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (loader.getId() == 1) {
                // Clears the adapter's cursor on reset so the list stops reading a cursor that the
                // loader is releasing.
                mListAdapter.changeCursor(null);
            }

        }
    };

}
