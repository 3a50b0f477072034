/*
 * Passes its lifecycle and every request result to the injected presenter, which drives the list
 * back through the RecentTripView methods. Those calls set four flags (loading, awaitingTrips,
 * allLoaded, loadFailed). The flags decide both whether scrolling asks for another page and what
 * the footer says. The trips list is shared by the adapter and the click handler, so a row's
 * position is its index in it. The presenter gets the arguments in init before onResume attaches
 * the view, and it is detached in onPause.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;
import com.jalvono.delphi.obu.ui.BindableAdapter;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent trips list of one vehicle (arguments userId, vehicleId), fed by the presenter.
 * Reaching the end of the list asks for older trips until the cloud has none left; after a failed
 * load, tapping the list's footer asks again. Tapping a trip opens its map.
 */
public class RecentTripFragment extends DelphiRoboFragment implements RecentTripView, AbsListView.OnScrollListener {

    @Inject
    private RecentTripsPresenter presenter;

    private final List<RecentTripFormatted> trips = new ArrayList<RecentTripFormatted>();
    private ListView listView;
    private TextView noTripsMessage;
    private TextView footer;
    private TripAdapter adapter;
    /**
     * Drives only the footer's loading text; setListViewLoadComplete clears it but leaves
     * awaitingTrips set.
     */
    private boolean loading;
    /** Set from asking for older trips until they are listed, so the same page is not asked twice. */
    private boolean awaitingTrips;
    /**
     * Set once the cloud has no older trips; stops paging until clearTrips.
     */
    private boolean allLoaded;
    /**
     * Set when a page failed; scrolling asks for nothing more until the footer is tapped.
     */
    private boolean loadFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obu__recent_trips_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.trip_list);
        noTripsMessage = (TextView) view.findViewById(R.id.no_trips_message);
        footer = (TextView) inflater.inflate(R.layout.obu__recent_trips_footer, listView, false);
        // Not a list item: a selected footer would keep the list scrolled to its end.
        listView.addFooterView(footer, null, false);
        // Taps do something only after a failure; clearing loadFailed first lets updateFooter show
        // the loading text rather than the error.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadFailed) {
                    loadFailed = false;
                    requestOlderTrips();
                }
            }
        });
        adapter = new TripAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Positions below trips.size() are trips; the footer is added as not selectable,
                // so it gets no item clicks.
                presenter.onRecentTripClicked(trips.get(position).getIgnitionCycleId());
            }
        });
        // With no flag set this hides the footer; if the view is made anew, the flags kept in the
        // fragment bring its text back.
        updateFooter();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume, so the presenter has the arguments before attach.
        presenter.init(getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attach(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.detach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        presenter.onRequestSuccessful(requestId, resultCode, payload);
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        presenter.onRequestFailed(requestId, resultCode, payload);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pages only once some trips are listed and the last visible row reaches the end;
        // totalItemCount counts the footer too, e.g. 20 trips plus the footer give 21, reached
        // with first visible 14 and 7 visible. The flags stop repeated asks while scroll events
        // keep coming.
        if (!trips.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount && !awaitingTrips && !allLoaded
                && !loadFailed) {
            requestOlderTrips();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // only the scroll position matters
    }

    private void requestOlderTrips() {
        // Flags go up before the presenter is asked, so a result it reports at once is not
        // overwritten by them.
        setListViewLoadInProgress(true);
        presenter.requestNewTrips();
    }

    @Override
    public void setListViewLoadInProgress(boolean inProgress) {
        loading = inProgress;
        awaitingTrips = inProgress;
        updateFooter();
    }

    @Override
    public void setListViewLoadComplete() {
        // Paging stays blocked until addTrips, displayAllTripsLoaded or setListViewLoadError
        // clears awaitingTrips.
        loading = false;
        updateFooter();
    }

    @Override
    public void displayAllTripsLoaded() {
        allLoaded = true;
        awaitingTrips = false;
        updateFooter();
    }

    @Override
    public void setListViewLoadError() {
        loading = false;
        awaitingTrips = false;
        loadFailed = true;
        updateFooter();
    }

    private void updateFooter() {
        // Loading wins over error, and error over all loaded; with none set the footer is hidden.
        // After a footer tap, for example, loadFailed is false and loading true, so it reads as
        // loading.
        int text = loading ? R.string.obu__page_recentTrips_loading : loadFailed ? R.string.obu__page_recentTrips_loadError
                : allLoaded ? R.string.obu__page_recentTrips_allLoaded : 0;
        footer.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
        // Resource id 0 names no string, so getString is skipped for the hidden footer.
        footer.setText(text == 0 ? "" : getString(text));
    }

    @Override
    public void displayNoTripsAvailable() {
        // addTrips undoes this once rows arrive.
        listView.setVisibility(View.GONE);
        noTripsMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void addTrips(List<RecentTripFormatted> newTrips) {
        // New rows go to the end, so listed trips keep their positions.
        trips.addAll(newTrips);
        awaitingTrips = false;
        listView.setVisibility(View.VISIBLE);
        noTripsMessage.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearTrips() {
        // Resets paging for a fresh start; loading and awaitingTrips are left as they are.
        trips.clear();
        allLoaded = false;
        loadFailed = false;
        adapter.notifyDataSetChanged();
        updateFooter();
    }

    /** Rows of the trips list: start, end, distance and the two addresses. */
    private class TripAdapter extends BindableAdapter<RecentTripFormatted> {

        TripAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return trips.size();
        }

        @Override
        public RecentTripFormatted getItem(int position) {
            return trips.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are ignition cycle ids, the same value a tap hands to the presenter.
            return getItem(position).getIgnitionCycleId();
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            return inflater.inflate(R.layout.obu__recent_trips_list_item, container, false);
        }

        @Override
        public void bindView(RecentTripFormatted trip, int position, View view) {
            // The end date is dropped when it equals the start date: start D1 08:10 and end D1
            // 08:40 give "D1 08:10 – 08:40".
            String end = trip.getEndDate().equals(trip.getStartDate()) ? trip.getEndTime()
                    : trip.getEndDate() + " " + trip.getEndTime();
            setText(view, R.id.trip_time, trip.getStartDate() + " " + trip.getStartTime() + " – " + end);
            setText(view, R.id.trip_distance, trip.getDistance());
            setText(view, R.id.trip_start_address, address(R.string.obu__page_recentTrips_from, trip.getStartAddress()));
            setText(view, R.id.trip_end_address, address(R.string.obu__page_recentTrips_to, trip.getEndAddress()));
        }

        private String address(int format, String address) {
            // A missing address leaves the row text empty instead of a bare from or to label.
            return TextUtils.isEmpty(address) ? "" : getString(format, address);
        }

        private void setText(View row, int id, String text) {
            ((TextView) row.findViewById(id)).setText(text);
        }
    }
}
