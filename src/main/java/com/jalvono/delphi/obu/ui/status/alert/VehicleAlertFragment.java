/*
 * Acts as a passive view for the vehicle alert list. The injected presenter sends it alert rows
 * and visibility changes, and it reports row taps and the clear button back. The presenter gets a
 * copy of the arguments once the activity exists, and it is attached in onResume and detached in
 * onPause, so updates reach only a resumed fragment. Separately, a cursor loader on this vehicle's
 * snapshot requests drives the action-bar progress indicator and the snapshot date and time.
 * Snapshot and clear requests go through the request helper, and failures are matched against the
 * two static request ids and shown in an error dialog.
 */
package com.jalvono.delphi.obu.ui.status.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.SnapshotTimestamp;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.BindableAdapter;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertListItem;
import com.jalvono.delphi.obu.ui.status.SnapshotStatusMsgDispatcher;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;

import java.util.ArrayList;
import java.util.List;

public class VehicleAlertFragment extends DelphiRoboFragment implements LoaderManager.LoaderCallbacks<Cursor>, VehicleAlertsView {
    /**
     * Static, so it is shared by every instance of this fragment; onRequestFailed compares failed
     * request ids against it and against the clear id.
     */
    public static int snapshotRequestId;
    /**
     * Set only when the clear dialog is confirmed with a non-empty selection.
     */
    public static int clearSelectedAlertsRequestId;
    @Inject
    private DelphiRequestHelper requestHelper;
    @Inject
    private UserConfigurationManager userConfigurationManager;
    @Inject
    private VehicleAlertPresenter vehicleAlertPresenter;
    private ListView listView;
    private TextView noAlertsMessage;
    private Button clearButton;
    private TextView snapshotDate;
    private TextView snapshotTime;
    @Inject
    private SnapshotStatusMsgDispatcher snapshotStatusMsgDispatcher;
    private String vehicleId;
    private String obuId;
    private String userId;
    /**
     * Kept from onCreateOptionsMenu so load results can swap the snapshot item's action view;
     * while it is null, setSnapShotInProgress does nothing.
     */
    private Menu actionBarMenu;
    private AlertAdapter alertAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, so the snapshot action appears.
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        // Without arguments the three ids stay null, the loader then selects with a null
        // vehicleId, and createBundle hands the presenter null.
        if (arguments != null) {
            userId = arguments.getString("userId");
            vehicleId = arguments.getString("vehicleId");
            obuId = arguments.getString("obuId");
        }
        // Id 1 is the only id that onCreateLoader and onLoadFinished handle; restartLoader
        // discards any earlier loader with that id.
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_snapshot, menu);
        actionBarMenu = menu;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter receives a fresh Bundle holding the same entries, so putting values into
        // it leaves this fragment's arguments unchanged.
        vehicleAlertPresenter.init(createBundle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_snapshot_action_snapshot:
                // The returned id is stored so that a later failure of this request is recognised;
                // the spinner appears only once the loader reports the request in progress.
                snapshotRequestId = requestHelper.startVehicleSnapshotRequest(vehicleId, userId, obuId);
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
        vehicleAlertPresenter.attach(this);
        // The listener is registered only while resumed, and onPause removes the same one, so
        // these calls must stay paired.
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // The views exist by now because onCreateView runs before onResume, so the timestamp can
        // be refreshed on every resume.
        retrieveAndSetSnapshotTimestamp();
    }

    private void retrieveAndSetSnapshotTimestamp() {
    	String timeFormat = userConfigurationManager.getTimeFormat();
        // Builds this vehicle's snapshot date and time strings in the user's configured time
        // format.
        SnapshotTimestamp snapshotTimestamp = new SnapshotTimestamp(getActivity(), timeFormat, vehicleId);
        setSnapshotTimestamp(snapshotTimestamp.getSnapshotDate(), snapshotTimestamp.getSnapshotTime());
    }

    private void setSnapshotTimestamp(String date, String time) {
        snapshotDate.setText(date);
        snapshotTime.setText(time);
    }

    @Override
    public void onPause() {
        super.onPause();
        vehicleAlertPresenter.detach();
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        vehicleAlertPresenter.destroy();
    }

    private Bundle createBundle() {
        // With no arguments this returns null, and an implementation such as
        // VehicleAlertPresenterImpl then skips its vehicleId check.
        if (getArguments() == null) {
            return null;
        }
        Bundle arguments = new Bundle();
        arguments.putAll(getArguments());
        return arguments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vehicle_alert, container, false);
        alertAdapter = new AlertAdapter(getActivity());
        listView = (ListView) rootView.findViewById(R.id.vehicle_alert_listview);
        // listView is passed only for layout parameters; attachToRoot is false, and addHeaderView
        // does the attaching.
        View alertHeader = inflater.inflate(R.layout.vehicle_alert_list_header, listView, false);
        // The header is added as non-selectable and before setAdapter, so the list wraps the
        // adapter to account for it.
        listView.addHeaderView(alertHeader, null, false);
        listView.setAdapter(alertAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is the header-aware wrapper, so position 1 maps to the first
                // alert, and the non-selectable header produces no click.
                VehicleAlertListItem item = (VehicleAlertListItem) parent.getAdapter().getItem(position);
                // Only the id is passed; the presenter toggles that row's checked flag and pushes
                // the list back through addAlerts.
                vehicleAlertPresenter.onAlertClicked(item.alertId);
            }
        });
        noAlertsMessage = (TextView) rootView.findViewById(R.id.vehicle_alert_empty_list_textview);
        clearButton = (Button) rootView.findViewById(R.id.vehicle_alert_clear_all_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicleAlertPresenter.onClearClicked();
            }
        });
        snapshotDate = (TextView) rootView.findViewById(R.id.vehicle_alert_snapshot_date);
        snapshotTime = (TextView) rootView.findViewById(R.id.vehicle_alert_snapshot_time);
        return rootView;
    }

    @Override
    public void addAlerts(List<VehicleAlertListItem> vehicleAlertListItems) {
        // Every list push from the presenter also hides the clearing progress dialog, so a fresh
        // alert list ends that dialog.
        alertAdapter.setItems(vehicleAlertListItems);
        showClearAlertsProgressDialog(false);
    }

    private void showClearAlertsProgressDialog(boolean show) {
        // One helper both shows and hides the non-cancellable dialog, depending on show, with the
        // same title and message.
        showNonCancellableProgressDialog(show, R.string.vehicle_alert_clear_all_alert_title, R.string.vehicle_alert_clear_all_processing_request);
    }

    @Override
    public void showNoAlertsMessage() {
        // Clear is disabled while there are no alerts, and showListView enables it again.
        listView.setVisibility(View.GONE);
        noAlertsMessage.setVisibility(View.VISIBLE);
        clearButton.setEnabled(false);
    }

    @Override
    public void showListView() {
        listView.setVisibility(View.VISIBLE);
        noAlertsMessage.setVisibility(View.GONE);
        clearButton.setEnabled(true);
    }

    @Override
    public void confirmDeleteAlerts(final ArrayList<String> selectedAlertIds) {
        // Cancel, the negative button and back all dismiss the dialog without sending a request.
        super.showDialog(
                AlertDialogFragment.builder(getActivity())
                        .title(R.string.vehicle_alert_clear_all_alert_title)
                        .cancellable(true, null)
                        .negative(R.string.obu__common_cancel, null)
                        .message(R.string.vehicle_alert_clear_alert_question)
                        .positive(R.string.obu__common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Repeats the presenter's non-empty check, so a null or empty
                                // selection sends nothing and shows no progress.
                                if ((selectedAlertIds != null) && (selectedAlertIds.size() > 0)) {
                                    // The id is stored so onRequestFailed can tie a failure to
                                    // this request and close the progress dialog.
                                    clearSelectedAlertsRequestId = requestHelper.clearSelectedAlertsById(userId, vehicleId, selectedAlertIds);
                                    showClearAlertsProgressDialog(true);
                                }
                            }
                        })
                        .build(), "CLEAR_ALERTS_DIALOG");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = getActivity();
        // Returns null when the fragment has no activity, just as it does for any id other than 1.
        if (context == null) return null;
        CursorLoader loader = new CursorLoader(context);
        switch (id) {
            case 1:
                loader.setUri(DelphiObuContent.SnapshotRequestContent.CONTENT_URI);
                loader.setProjection(DelphiObuContent.SnapshotRequestContent.CONTENT_PROJECTION);
                // Restricts rows to snapshot requests for the current vehicleId; a null vehicleId
                // is passed through as a null argument.
                loader.setSelection("vehicleId = ?");
                loader.setSelectionArgs(new String[]{vehicleId});
                break;

            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                // While a snapshot is running only the spinner changes; status messages and the
                // timestamp are updated once the cursor shows no request in progress.
                boolean isInProgress = SnapshotStatusUtil.checkSnapshotRequestInProgress(requestHelper, data);
                setSnapShotInProgress(isInProgress);
                if (!isInProgress) {
                    snapshotStatusMsgDispatcher.dispatch(this, data, vehicleId);
                    retrieveAndSetSnapshotTimestamp();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {

    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        // Only the two request types started here are handled, and both close the clearing
        // progress dialog, even for a snapshot failure where that dialog may not be open.
        if (requestId == snapshotRequestId || requestId == clearSelectedAlertsRequestId) {
            showClearAlertsProgressDialog(false);
            String errorMessage = RequestHelperUtil.getStatusMsg(payload);
            // Falls back to a generic message when the payload carries no status text, for example
            // null or an empty string.
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = getString(R.string.snapshot_obu_online_request_error_message);
            }
            super.showDialog(AlertDialogFragment.builder(getActivity().getApplicationContext())
                    .title(R.string.general_error_title)
                    .message(errorMessage)
                    .positive(R.string.obu__common_ok, null)
                    .build(), "AlertDialog");
        }

    }

    private void setSnapShotInProgress(boolean isInProgress) {
        if (actionBarMenu != null) {
            MenuItem item = actionBarMenu.findItem(R.id.menu_snapshot_action_snapshot);
            if (item != null) {
                // The progress layout replaces the snapshot icon with a spinner, and null restores
                // the normal icon.
                if (isInProgress) {
                    item.setActionView(R.layout.progress);
                } else {
                    item.setActionView(null);
                }
            }
        }
    }

    /**
     * Copies the caller's entries into its own list, so later changes to that list appear only
     * after another setItems.
     */
    private class AlertAdapter extends BindableAdapter<VehicleAlertListItem> {
        private List<VehicleAlertListItem> items = new ArrayList<>();

        public AlertAdapter(Context context) {
            super(context);
        }

        public void setItems(List<VehicleAlertListItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids are not stable across setItems calls.
            return position;
        }

        @Override
        public VehicleAlertListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            // Child views are looked up once per inflated row and cached in the tagged ViewHolder,
            // which bindView reads back.
            View contentView = inflater.inflate(R.layout.vehicle_alert_adapter_list_item, container, false);
            assert contentView != null;
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.header = (TextView) contentView.findViewById(R.id.vehicle_alert_list_item_header);
            viewHolder.date = (TextView) contentView.findViewById(R.id.vehicle_alert_list_item_date);
            viewHolder.icon = (ImageView) contentView.findViewById(R.id.vehicle_alert_list_item_icon);
            viewHolder.description = (TextView) contentView.findViewById(R.id.vehicle_alert_list_item_description);
            viewHolder.time = (TextView) contentView.findViewById(R.id.vehicle_alert_list_item_time);
            // The checkbox id comes from the appcompat library's resources, not from the app's R.
            viewHolder.checkBox = (CheckBox) contentView.findViewById(android.support.v7.appcompat.R.id.checkbox);
            contentView.setTag(viewHolder);
            return contentView;
        }

        @Override
        public void bindView(VehicleAlertListItem item, int position, View view) {
            VehicleAlertFragment.ViewHolder viewHolder = (VehicleAlertFragment.ViewHolder) view.getTag();
            viewHolder.header.setText(item.header);
            viewHolder.date.setText(item.date);
            viewHolder.description.setText(item.description);
            viewHolder.time.setText(item.time);
            // The checked state is reapplied on every bind, because a recycled row still shows the
            // previous row's state.
            viewHolder.checkBox.setChecked(item.isChecked);
            int iconResId = item.getIconResId(getActivity());
            // Only positive ids are applied. The -1 returned for unmapped types clears the image.
            if (iconResId > 0) {
                viewHolder.icon.setImageResource(iconResId);
            } else {
                viewHolder.icon.setImageDrawable(null);
            }
        }
    }

    /**
     * Holds a row's child views; newView stores it as the row view's tag.
     */
    private static class ViewHolder {
        TextView header;
        TextView date;
        TextView description;
        TextView time;
        ImageView icon;
        CheckBox checkBox;
    }
}
