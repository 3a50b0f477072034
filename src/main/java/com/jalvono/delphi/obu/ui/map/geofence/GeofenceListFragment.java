/*
 * Lists the geofences stored for one vehicle, lets the user switch each on or off with a checkbox,
 * and opens the create/edit screen. A CursorLoader with id 1 queries the geofence content provider
 * by vehicle id and feeds a cursor adapter whose rows keep a view holder. Toggling a checkbox
 * sends an update through the injected request helper and stores its id in a static field. It also
 * shows a blocking progress dialog, which the request callbacks dismiss when that id finishes. The
 * listener is attached in onResume and removed in onPause, and the pending id and dialog choice
 * survive recreation through saved state.
 */
package com.jalvono.delphi.obu.ui.map.geofence;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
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

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.obu__geofence_list_fragment)
public class GeofenceListFragment extends DelphiRoboFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Injected by RoboGuice. It sends geofence updates and reports their progress by request id.
     */
    @Inject
    private DelphiRequestHelper requestHelper;

    private CustomCursorAdapter mListAdapter;
    private ListView listView;

    private String vehicleId;
    private String userId;
    /**
     * Set to true in onCreateLoader. Because it starts false on every new instance, onCreate
     * restarts the loader each time a fragment is created.
     */
    private boolean loaderInitialized = false;
    /**
     * 0 picks the "enabling" progress message and any other value the "disabling" one. It stays -1
     * until a checkbox is toggled.
     */
    private int dialogStatus = -1;

    private LatLon target;
    /**
     * Static, so it is shared by every instance and outlives the fragment. It links onResume and
     * the request callbacks to the most recent update request.
     */
    public static int geoFenceUpdatedRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring overwrites the shared static id with the value this instance saved.
            geoFenceUpdatedRequestId = savedInstanceState.getInt("geoFenceUpdatedRequestId");
            dialogStatus = savedInstanceState.getInt("geofence_dialog_action");
        }

        Bundle arguments = getArguments();

        // These keys come from GeofenceListActivity's bundle. They differ from the "extra_*" keys
        // this class writes for the edit screen.
        vehicleId = arguments.getString("vehicleId");
        userId = arguments.getString("userId");
        target = arguments.getParcelable("extra_map_camera_location");

        if (!loaderInitialized) {
            // restartLoader drops any earlier cursor for id 1 and runs the query again.
            getLoaderManager().restartLoader(1, null, this);
        }

        // Starts with no cursor; onLoadFinished supplies one.
        mListAdapter = new CustomCursorAdapter(getActivity(), R.layout.obu__geofence_list_item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("geoFenceUpdatedRequestId", geoFenceUpdatedRequestId);
        outState.putInt("geofence_dialog_action", dialogStatus);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so request callbacks arrive only between resume and pause.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // Shows the dialog again if the tracked update is still pending, for example after a
        // rotation during an update.
        showProgressDialog(requestHelper.isRequestInProgress(geoFenceUpdatedRequestId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obu__geofence_list_fragment, container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startGeofenceFragmentForEditing(position);
            }

        });

        TextView geofenceHeadingTextview = (TextView) view.findViewById(R.id.geofence_list_activity_titleview);
        geofenceHeadingTextview.setText(R.string.obu__page_location_geofence_list_mainHeading);

        Button createButton = (Button) view.findViewById(R.id.obu__create_new_geofence);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter count is the number of loaded rows. With 5 rows a new geofence can
                // be created; with 6 a dialog explains the limit.
                if (mListAdapter.getCount() < 6) {
                    startGeofenceFragment();
                } else {
                    showMessageDialog(R.string.obu__dialog_location_geofence_createTitle,
                            R.string.obu__dialog_location_geofence_maxCountReached);
                }
            }
        });

        return view;
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        // Callbacks for any other request id are ignored.
        if (requestId == geoFenceUpdatedRequestId) {
            showProgressDialog(false);
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        if (requestId == geoFenceUpdatedRequestId) {

            showProgressDialog(false);

            String errorMessage = RequestHelperUtil.getStatusMsg(payload);
            if (!TextUtils.isEmpty(errorMessage)) {
                showDialog(AlertDialogFragment.builder(getActivity())
                        .title(getString(R.string.obu__common_error))
                        .message(errorMessage)
                        .positive(R.string.obu__common_ok, null)
                        .build(), "error_dialog");

            }
            // Rebinding sets each row's checkbox from the cursor's "enabled" column, which undoes
            // the user's toggle after a failure.
            mListAdapter.notifyDataSetChanged();
        }
    }

    public void startGeofenceFragment() {
        // A geofence id of -1 and an empty name tell the edit screen that this is a new geofence.
        Bundle destination = addGeofenceFragmentArguments(prepareBundleArguments(), -1, "");
        CreateEditGeofenceActivity.startActivity(getActivity(), destination);
    }

    public void startGeofenceFragmentForEditing(int selectedItemPosition) {
        // These defaults reach the edit screen unchanged when the position is negative or the row
        // has no cursor, so the screen acts as a create.
        int geofenceId = -1;
        String name = "";
        boolean enabled = false;
        int radius = 0;
        OutlineCoordinates coordinates = null;

        // First get the list item's cursor
        if (selectedItemPosition > -1) {
            Cursor cursor = (Cursor) listView.getItemAtPosition(selectedItemPosition);
            if (cursor != null) {
                geofenceId = cursor.getInt(cursor.getColumnIndex("geofenceID"));
                name = cursor.getString(cursor.getColumnIndex("name"));
                // SQLite stores the flag as an integer, so any non-zero value counts as enabled.
                enabled = cursor.getInt(cursor.getColumnIndex("enabled")) != 0;
                radius = cursor.getInt(cursor.getColumnIndex("radius_meters"));
                OutlineCoordinatesJsonConverter coordinatesJsonConverter = new OutlineCoordinatesJsonConverter(cursor.getString(cursor.getColumnIndex("coordinates_outline")));
                // The outline is stored as JSON text and is parsed into an OutlineCoordinates
                // before it goes into the bundle.
                coordinates = coordinatesJsonConverter.toOutlineCoordinates();
            }
        }

        Bundle destination = addGeofenceFragmentArguments(prepareBundleArguments(), geofenceId, name, enabled, radius, coordinates);
        CreateEditGeofenceActivity.startActivity(getActivity(), destination);
    }

    /**
     * Writes into the given bundle and returns that same bundle, so the call can wrap
     * prepareBundleArguments.
     */
    public Bundle addGeofenceFragmentArguments(Bundle destination, int geofenceId, String name) {
        destination.putInt("extra_geofence_id", geofenceId);
        destination.putString("extra_geofence_name", name);

        return destination;
    }

    public Bundle addGeofenceFragmentArguments(Bundle destination, int geofenceId, String name, boolean enabled, int radius,
                                               OutlineCoordinates coordinates) {
        destination.putInt("extra_geofence_id", geofenceId);
        destination.putString("extra_geofence_name", name);
        destination.putBoolean("extra_geofence_enabled", enabled);
        destination.putInt("extra_geofence_radius", radius);
        destination.putParcelable("extra_geofence_location", coordinates);
        return destination;
    }

    /**
     * Keys use the "extra_" prefix; the create screen merges them into its own fragment arguments.
     */
    public Bundle prepareBundleArguments() {
        Bundle destination = new Bundle();
        destination.putParcelable("extra_map_camera_location", target);
        destination.putString("extra_vehicle_id", vehicleId);
        destination.putString("extra_user_id", userId);

        return destination;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null when the application context is null.
        CursorLoader objectLoader = null;
        Context context = getActivity().getApplicationContext();
        if (context != null) {
            objectLoader = new CursorLoader(context);
            if (id == 1) {
                objectLoader.setUri(DelphiObuContent.GeofenceContent.CONTENT_URI);
                objectLoader.setProjection(DelphiObuContent.GeofenceContent.CONTENT_PROJECTION);
                // Limits the query to rows whose vehicleID matches this fragment's vehicleId. The
                // value is bound as an argument, not concatenated into the SQL.
                objectLoader.setSelection("vehicleID = ?");
                objectLoader.setSelectionArgs(new String[]{vehicleId});
            }

            loaderInitialized = true;
        }
        return objectLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor data) {
        if (objectLoader.getId() == 1) {
            // changeCursor closes the previous cursor, as CursorAdapter defines.
            mListAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> objectLoader) {
        if (objectLoader.getId() == 1) {
            // Lets go of the cursor before the loader closes it, leaving the list empty.
            mListAdapter.changeCursor(null);
        }
    }

    private void showMessageDialog(int titleResourceId, int messageResourceId) {
        showDialog(AlertDialogFragment.builder(getActivity())
                .title(titleResourceId)
                .message(messageResourceId)
                .positive(R.string.obu__common_ok, null)
                .cancellable(true, null)
                .build(), "ALERT_DIALOG");
    }

    private void showProgressDialog(boolean show) {
        // The title never changes; only the message depends on dialogStatus.
        super.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait,
                (dialogStatus == 0) ?
                        R.string.obu__page_location_geofence_progressEnable :
                        R.string.obu__page_location_geofence_progressDisable);
    }

    /**
     * Holds each row's child views, found once in newView, so bindView does not search the layout
     * again.
     */
    protected static class RowViewHolder {
        public CheckBox mCheckBox;
        public TextView mTextView;
        public ImageView mImageView;
    }

    private class CustomCursorAdapter extends ResourceCursorAdapter {

        public CustomCursorAdapter(Context context, int resourceId) {
            // No initial cursor and no auto-requery; rows arrive only through changeCursor.
            super(context, resourceId, null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            // newView attached this holder, so recycled rows carry one too.
            RowViewHolder holder = (RowViewHolder) view.getTag();

            CheckBox listCheck = holder.mCheckBox;
            TextView listText = holder.mTextView;

            int nameIndex = c.getColumnIndex("name");
            String name = c.getString(nameIndex);
            listText.setText(name);

            int geofenceIdIndex = c.getColumnIndex("geofenceID");
            final int geofenceId = c.getInt(geofenceIdIndex);
            // Tags the text view with the row's geofence id.
            listText.setTag(geofenceId);

            int enabledIndex = c.getColumnIndex("enabled");
            boolean isEnabled = c.getInt(enabledIndex) != 0;
            // Set on every bind, so a recycled row never keeps another row's checked state.
            listCheck.setChecked(isEnabled);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = View.inflate(context, R.layout.obu__geofence_list_item, null);

            RowViewHolder holder = new RowViewHolder();
            holder.mCheckBox = (CheckBox) view.findViewById(R.id.obu__listview_checkbox);
            holder.mTextView = (TextView) view.findViewById(R.id.obu__listview_textview);
            holder.mImageView = (ImageView) view.findViewById(R.id.obu__listview_editbtn);

            // A single listener is shared by all rows; it finds its row through the clicked view's
            // parent.
            holder.mCheckBox.setOnClickListener(mOnCheckBoxClickListener);
            view.setTag(holder);
            return view;
        }

        private View.OnClickListener mOnCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the checkbox's direct parent to be the list row view.
                int selectedItemPosition = listView.getPositionForView((View) v.getParent());
                Cursor cursor = (Cursor) listView.getItemAtPosition(selectedItemPosition);
                if (cursor != null) {

                    int geofenceId = cursor.getInt(cursor.getColumnIndex("geofenceID"));
                    boolean enabled = cursor.getInt(cursor.getColumnIndex("enabled")) != 0;
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    // Enum.valueOf throws if the stored text names no Geofence.Type constant.
                    Geofence.Type type = Geofence.Type.valueOf(cursor.getString(cursor.getColumnIndex("geofenceTypeEnum")));
                    int radius = cursor.getInt(cursor.getColumnIndex("radius_meters"));

                    OutlineCoordinatesJsonConverter coordinatesJsonConverter = new OutlineCoordinatesJsonConverter(cursor.getString(cursor
                            .getColumnIndex("coordinates_outline")));
                    OutlineCoordinates outlineCoordinates = coordinatesJsonConverter.toOutlineCoordinates();

                    // The enabled flag is the opposite of the cursor's, so the update asks for the
                    // toggle: a row with enabled=1 sends false. Integer.parseInt throws on a
                    // vehicle id that is not a number.
                    Geofence geofence = new Geofence(-1, Integer.parseInt(vehicleId), !enabled, name, type, radius,
                            outlineCoordinates);
                    // Overwrites the shared id, so only the latest toggle's result closes the
                    // dialog or shows an error.
                    geoFenceUpdatedRequestId = requestHelper.updateGeofence(vehicleId, userId, String.valueOf(geofenceId),
                            geofence);

                    RowViewHolder holder = new RowViewHolder();
                    holder.mCheckBox = (CheckBox) v.findViewById(R.id.obu__listview_checkbox);

                    dialogStatus = 1;
                    // The checkbox has already toggled when onClick runs, so checked means the
                    // user is enabling. In that case dialogStatus 0 picks the enabling message;
                    // otherwise 1 picks the disabling one.
                    if (holder.mCheckBox.isChecked()) {
                        dialogStatus = 0;
                    }
                    showProgressDialog(true);
                }
            }
        };
    }
}
