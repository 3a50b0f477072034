/*
 * Shows a vehicle's alerts in a list with a header row and a clear button, shows the last snapshot
 * date and time, and offers a menu item to request a new snapshot. VehicleAlertPresenter decides
 * the list content. The fragment calls init in onActivityCreated, attach in onResume, detach in
 * onPause and destroy in onDestroy. The presenter calls back through addAlerts,
 * showNoAlertsMessage, showListView and confirmDeleteAlerts. A cursor loader with id 1 watches
 * this vehicle's snapshot request rows to switch the menu progress view and refresh the timestamp.
 * Ids of requests sent from here are stored in static fields so onRequestFailed can pick out
 * failures to report.
 */
package com.jalvono.delphi.obu.ui.alert;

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
import com.jalvono.delphi.obu.ui.status.SnapshotStatusMsgDispatcher;
import com.jalvono.delphi.obu.ui.status.alert.VehicleAlertPresenter;
import com.jalvono.delphi.obu.ui.status.alert.VehicleAlertsView;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;

import java.util.ArrayList;
import java.util.List;

public class VehicleAlertFragment extends DelphiRoboFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, VehicleAlertsView {

    /**
     * Receives list events (item clicks, the clear button) and sends back display calls through
     * the VehicleAlertsView methods.
     */
    @Inject
    private VehicleAlertPresenter vehicleAlertPresenter;

    @Inject
    private UserConfigurationManager userConfigurationManager;

    @Inject
    private SnapshotStatusMsgDispatcher snapshotStatusMsgDispatcher;

    @Inject
    private DelphiRequestHelper requestHelper;

    /**
     * These are static, so they are shared by every instance of this fragment and keep the last
     * ids sent; onRequestFailed compares incoming ids against them.
     */
    public static int snapshotRequestId;
    public static int clearSelectedAlertsRequestId;

    /**
     * Read from the arguments and left null when there are none. All three are sent with the
     * snapshot request; userId and vehicleId are sent with the clear request, and vehicleId also
     * filters the loader.
     */
    private String userId;
    private String vehicleId;
    private String obuId;

    private ListView listView;
    private TextView noAlertsMessage;
    private Button clearButton;
    private TextView snapshotDate;
    private TextView snapshotTime;
    /**
     * Kept from onCreateOptionsMenu so the snapshot item can be found later; it stays null until
     * the menu is created.
     */
    private Menu actionBarMenu;
    private AlertAdapter alertAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The arguments must be read before the loader starts, because onCreateLoader puts
        // vehicleId into the query selection.
        Bundle arguments = getArguments();
        if (arguments != null) {
            userId = arguments.getString("userId");
            vehicleId = arguments.getString("vehicleId");
            obuId = arguments.getString("obuId");
        }
        // restartLoader drops any loader already held under id 1 and builds a new one, so the
        // query always uses this instance's vehicleId.
        getLoaderManager().restartLoader(1, null,
                this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.obu__basecarstatus_fragment, menu);
        actionBarMenu = menu;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter gets a copy of the arguments, or null when there are none.
        vehicleAlertPresenter.init(createBundle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean responseStatus;
        switch (item.getItemId()) {
            case R.id.obu__basecar_menuitem_take_snapshot:
                // The returned id is kept so a failure for this request can be recognized.
                // Returning true marks the item as handled; other items go to the superclass.
                snapshotRequestId = requestHelper.startVehicleSnapshotRequest(
                        vehicleId, userId, obuId);
                responseStatus = true;
                break;
            default:
                responseStatus = super.onOptionsItemSelected(item);
                break;
        }
        return responseStatus;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching here and detaching in onPause limit presenter and request callbacks to the
        // time the fragment is resumed.
        vehicleAlertPresenter.attach(this);
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // Runs on every resume; the text views exist because onCreateView runs before onResume.
        retrieveAndSetSnapshotTimestamp();
    }

    private void retrieveAndSetSnapshotTimestamp() {
        final String timeFormat = userConfigurationManager.getTimeFormat();
        // Derives the date and time texts for this vehicle from the user's configured time format.
        final SnapshotTimestamp snapshotTimestamp = new SnapshotTimestamp(
                getActivity(), timeFormat, vehicleId);
        setSnapshotTimestamp(snapshotTimestamp.getSnapshotDate(),
                snapshotTimestamp.getSnapshotTime());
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

    /**
     * Copies the arguments so changes made by the receiver do not reach this fragment's bundle;
     * null without arguments.
     */
    private Bundle createBundle() {
        if (this.getArguments() == null) {
            return null;
        }
        Bundle extras = new Bundle();
        extras.putAll(this.getArguments());
        return extras;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obu__vehicle_alerts_fragment,
                container, false);
        alertAdapter = new AlertAdapter(getActivity());
        listView = (ListView) view.findViewById(R.id.alert_list);
        // The header is inflated with the list as parent for its layout params but is not
        // attached. It is added before the adapter, and as not selectable, so taps on it never
        // reach the item listener.
        View header = inflater.inflate(R.layout.obu__vehicle_alerts_header,
                listView, false);
        listView.addHeaderView(header, null, false);
        listView.setAdapter(alertAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                VehicleAlertListItem item = (VehicleAlertListItem) parent.getAdapter()
                        .getItem(position);
                // parent.getAdapter() returns the list's header-wrapping adapter, so position
                // counts the header row and getItem still returns the right alert; alertAdapter
                // itself would need position minus one.
                vehicleAlertPresenter.onAlertClicked(item.alertId);
            }
        });

        noAlertsMessage = (TextView) view.findViewById(R.id.no_alerts_message);
        clearButton = (Button) view.findViewById(R.id.clear_alerts);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only notifies the presenter, which decides whether to ask for
                // confirmation through confirmDeleteAlerts.
                vehicleAlertPresenter.onClearClicked();
            }
        });

        snapshotDate = (TextView)view.findViewById(R.id.snapshot_refresh_date);
        snapshotTime = (TextView)view.findViewById(R.id.snapshot_refresh_time);
        return view;
    }

    @Override
    public void addAlerts(List<VehicleAlertListItem> alerts) {
        alertAdapter.setItems(alerts);
        // Hides the progress dialog that the confirm button opened, so a delivered list ends the
        // wait for a clear.
        showClearAlertsProgressDialog(false);
    }

    private void showClearAlertsProgressDialog(boolean isProgress) {
        // Passes the flag through with the clear-alerts title and message. It is called with true
        // after a clear request is sent, and with false when alerts arrive or a tracked request
        // fails.
        showNonCancellableProgressDialog(isProgress,
                R.string.obu__dialog_dashboard_alerts_clearAlerts,
                R.string.obu__dialog_dashbaord_alerts_delete);
    }

    @Override
    public void showNoAlertsMessage() {
        // showNoAlertsMessage and showListView put the same three views in opposite states; the
        // clear button is disabled whenever the empty message shows.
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
        // Cancel, or dismissing the dialog, sends nothing; only OK can start the clear request.
        super.showDialog(
                AlertDialogFragment.builder(getActivity())
                        .title(R.string.obu__dialog_dashboard_alerts_clearAlerts)
                        .cancellable(true, null)
                        .negative(R.string.obu__common_cancel, null)
                        .message(R.string.obu__dialog_dashboard_alerts_confirmDelete)
                        .positive(R.string.obu__common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int which) {
                                        // A null or empty selection makes OK just close the
                                        // dialog, with no request and no progress dialog.
                                        if (selectedAlertIds != null
                                                && selectedAlertIds.size() > 0) {
                                            // The id is kept for onRequestFailed, and the progress
                                            // dialog stays until addAlerts or a failure hides it.
                                            clearSelectedAlertsRequestId = requestHelper
                                                    .clearSelectedAlertsById(
                                                            userId, vehicleId,
                                                            selectedAlertIds);
                                            showClearAlertsProgressDialog(true);
                                        }
                                    }
                                }).build(), "CLEAR_ALERTS_DIALOG");
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int loaderId, final Bundle args) {
        final Context context = getActivity();
        // Returns null when the fragment has no activity; any loader id other than 1 also gets
        // null.
        if (context == null) {
            return null;
        }
        CursorLoader loader = new CursorLoader(context);
        switch (loaderId) {
            case 1:
                // Selects the snapshot request rows whose vehicleId matches this fragment's
                // vehicle.
                loader.setUri(DelphiObuContent.SnapshotRequestContent.CONTENT_URI);
                loader.setProjection(DelphiObuContent.SnapshotRequestContent.CONTENT_PROJECTION);
                loader.setSelection("vehicleId = ?");
                loader.setSelectionArgs(new String[] {
                    vehicleId
                });
                break;
            default:
                loader = null;
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                // While a snapshot request is running, the menu item shows a progress view and the
                // old date and time stay on screen.
                boolean isRequestInProgress = SnapshotStatusUtil
                        .checkSnapshotRequestInProgress(requestHelper, data);
                setSnapShotInProgress(isRequestInProgress);
                if(!isRequestInProgress) {
                    /* Use existing SnapshotStatusMsgDispatcher for the snapshot status message */
                    snapshotStatusMsgDispatcher.dispatch(this, data, vehicleId);
                    retrieveAndSetSnapshotTimestamp();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress view on the snapshot menu item while inProgress is true; does nothing before the
     * menu exists.
     */
    private void setSnapShotInProgress(boolean inProgress) {
        if (actionBarMenu != null) {
            MenuItem item = actionBarMenu.findItem(R.id.obu__basecar_menuitem_take_snapshot);
            if (item != null) {
                if (inProgress) {
                    item.setActionView(R.layout.obu__action_bar_progress);
                } else {
                    item.setActionView(null);
                }
            }
        }
    }


    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle data) {
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle data) {
        // Only the two tracked request ids are handled and every other request is ignored. Both
        // ids hide the clear progress dialog and show an error.
        if (requestId == snapshotRequestId
                || requestId == clearSelectedAlertsRequestId) {
            showClearAlertsProgressDialog(false);
            String msg = RequestHelperUtil.getStatusMsg(data);
            // Falls back to the generic unknown-error text when the result carries no status
            // message.
            if(TextUtils.isEmpty(msg)){
                msg = getString(R.string.obu__dialog_common_unknownErrorOccurred);
            }
            super.showDialog(
                    AlertDialogFragment
                            .builder(getActivity().getApplicationContext())
                            .title(R.string.obu__common_error)
                            .message(msg)
                            .positive(R.string.obu__common_ok, null).build(),
                    "AlertDialog");
        }
    }

    /**
     * Holds the row's child views so the lookups happen once in newView; bindView reads them back
     * from the view's tag.
     */
    private static class ViewHolder {
        TextView header;
        TextView date;
        ImageView icon;
        TextView description;
        TextView time;
        CheckBox checkBox;
    }

    private class AlertAdapter extends BindableAdapter<VehicleAlertListItem> {
        /**
         * The adapter's own list; its positions exclude the ListView header row.
         */
        private List<VehicleAlertListItem> items = new ArrayList<VehicleAlertListItem>();

        public AlertAdapter(Context context) {
            super(context);
        }

        public void setItems(List<VehicleAlertListItem> items) {
            // Copies the given items into the adapter's own list, so later changes to the caller's
            // list do not show until setItems is called again. A null list makes addAll throw.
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
            // The id is the position, so ids change whenever the list is replaced.
            return position;
        }

        @Override
        public VehicleAlertListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public View newView(LayoutInflater inflater, int position,
                ViewGroup container) {
            View view = inflater.inflate(
                    R.layout.obu__vehicle_alerts_list_item, container, false);
            assert view != null;
            ViewHolder holder = new ViewHolder();
            holder.header = (TextView) view.findViewById(R.id.alert_header);
            holder.date = (TextView) view.findViewById(R.id.alert_date);
            holder.icon = (ImageView) view.findViewById(R.id.alert_icon);
            holder.description = (TextView) view
                    .findViewById(R.id.alert_description);
            holder.time = (TextView) view.findViewById(R.id.alert_time);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(VehicleAlertListItem item, int position, View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.header.setText(item.header);
            holder.date.setText(item.date);
            holder.description.setText(item.description);
            holder.time.setText(item.time);
            // The check state is set on every bind, so a recycled row does not keep the previous
            // row's check.
            holder.checkBox.setChecked(item.isChecked);

            int icon = item.getIconResId(getActivity());
            // When no icon resolves, the row shows none (a recycled row drops the image it had).
            if (icon > 0) {
                holder.icon.setImageResource(icon);
            } else {
                holder.icon.setImageDrawable(null);
            }

        }
    }
}
