/*
 * Four cursor loaders feed the screen. Three read this vehicle's summary, category and trip rows
 * by vehicleId, and one reads the whole category catalogue. The catalogue load fills a
 * code-to-name map and the category cursor is kept in a field; both trigger a redraw of the
 * category list, so the list comes out right whichever arrives first. Summary and trips are drawn
 * straight from their cursors. Without a vehicle id no request is sent and no loader starts, so
 * the screen keeps its no-data text.
 */
package com.jalvono.delphi.obu.ui.ecodrive;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveCategoryContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveCategoryTypeContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveTripContent;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows what is stored of a vehicle's eco-drive: its score with goodness and trend, the distance,
 * time and trips it covers, its category scores (by the catalogue's display names) and its scored
 * trips. Opening it asks the cloud for the vehicle's eco-drive; the stored rows show through
 * cursor loaders and refresh when the answer is stored.
 */
public class EcoDriveFragment extends DelphiRoboFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids, used both to create each loader and to tell the callbacks apart in
     * onLoadFinished.
     */
    private static final int LOADER_SUMMARY = 0;
    private static final int LOADER_CATEGORIES = 1;
    private static final int LOADER_TRIPS = 2;
    private static final int LOADER_CATEGORY_TYPES = 3;

    @Inject
    private DelphiRequestHelper requestHelper;

    private String vehicleId;
    /**
     * Catalogue typeId mapped to displayName, rebuilt from scratch on each catalogue load.
     */
    private final Map<String, String> categoryNames = new HashMap<String, String>();
    /**
     * The latest category cursor, owned by its loader. It is kept so a catalogue load can redraw
     * the categories, and dropped on reset.
     */
    private Cursor categories;

    private TextView score;
    private TextView totals;
    private LinearLayout categoryList;
    private LinearLayout tripList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vehicleId = getArguments() != null ? getArguments().getString("vehicleId") : null;
        // A saved state means a recreate, such as after rotation, so the request is not repeated
        // and the loaders reconnect to the stored rows instead.
        if (savedInstanceState == null && vehicleId != null) {
            requestHelper.getEcoDriveData(vehicleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.obu__ecodrive_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        score = (TextView) view.findViewById(R.id.obu__ecodrive_score);
        totals = (TextView) view.findViewById(R.id.obu__ecodrive_totals);
        categoryList = (LinearLayout) view.findViewById(R.id.obu__ecodrive_categories);
        tripList = (LinearLayout) view.findViewById(R.id.obu__ecodrive_trips);
        // Shown until a summary row arrives, and stays when there is no vehicle id.
        score.setText(R.string.obu__page_ecodrive_noData);
        if (vehicleId != null) {
            getLoaderManager().initLoader(LOADER_SUMMARY, null, this);
            // The catalogue is started before the categories, though either may finish first;
            // showCategories copes with both orders.
            getLoaderManager().initLoader(LOADER_CATEGORY_TYPES, null, this);
            getLoaderManager().initLoader(LOADER_CATEGORIES, null, this);
            getLoaderManager().initLoader(LOADER_TRIPS, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selection argument shared by the three vehicle-scoped queries.
        String[] vehicle = new String[] {vehicleId};
        switch (id) {
        case LOADER_SUMMARY:
            return new CursorLoader(getActivity(), EcoDriveContent.CONTENT_URI, EcoDriveContent.CONTENT_PROJECTION,
                    "vehicleId = ?", vehicle, null);
        // Categories come in row id order, trips newest first by startDate, and the catalogue in
        // its sortOrder with no vehicle filter.
        case LOADER_CATEGORIES:
            return new CursorLoader(getActivity(), EcoDriveCategoryContent.CONTENT_URI, EcoDriveCategoryContent.CONTENT_PROJECTION,
                    "vehicleId = ?", vehicle, "_id");
        case LOADER_TRIPS:
            return new CursorLoader(getActivity(), EcoDriveTripContent.CONTENT_URI, EcoDriveTripContent.CONTENT_PROJECTION,
                    "vehicleId = ?", vehicle, "startDate DESC");
        case LOADER_CATEGORY_TYPES:
            return new CursorLoader(getActivity(), EcoDriveCategoryTypeContent.CONTENT_URI,
                    EcoDriveCategoryTypeContent.CONTENT_PROJECTION, null, null, "sortOrder");
        default:
            // Only the four ids above are ever passed to initLoader.
            throw new IllegalStateException("Unsupported cursor loader id " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
        case LOADER_SUMMARY:
            // EcoDriveContent reads the summary from the cursor; a null result shows the no-data
            // text.
            showSummary(EcoDriveContent.getEcoDrive(data));
            break;
        case LOADER_CATEGORY_TYPES:
            // Cleared first so a catalogue that shrank leaves no stale names.
            categoryNames.clear();
            if (data != null && data.moveToFirst()) {
                do {
                    // Duplicate typeIds keep the last displayName read.
                    categoryNames.put(data.getString(data.getColumnIndex("typeId")),
                            data.getString(data.getColumnIndex("displayName")));
                } while (data.moveToNext());
            }
            // Redrawn because the categories may already be showing their codes from before the
            // names arrived.
            showCategories();
            break;
        case LOADER_CATEGORIES:
            categories = data;
            showCategories();
            break;
        case LOADER_TRIPS:
            showTrips(data);
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOADER_CATEGORIES) {
            // The loader is about to close this cursor, so the field must not keep pointing at it;
            // showCategories then draws nothing.
            categories = null;
        }
    }

    private void showSummary(EcoDrive ecoDrive) {
        // A missing summary resets both lines, which also undoes a summary shown by an earlier
        // load.
        if (ecoDrive == null) {
            score.setText(R.string.obu__page_ecodrive_noData);
            totals.setText("");
            return;
        }
        score.setText(getString(R.string.obu__page_ecodrive_score, ecoDrive.score, String.valueOf(ecoDrive.goodness),
                String.valueOf(ecoDrive.trend)));
        totals.setText(getString(R.string.obu__page_ecodrive_totals, ecoDrive.distKm, ecoDrive.timeHrs, ecoDrive.tripCount));
    }

    /** One line per category: its display name (its code when the catalogue lacks it) and scores. */
    private void showCategories() {
        // Cleared before each redraw, since this runs once per catalogue load and once per
        // category load.
        categoryList.removeAllViews();
        // moveToFirst is false for an empty cursor, which leaves the list empty.
        if (categories == null || !categories.moveToFirst()) {
            return;
        }
        do {
            String code = categories.getString(categories.getColumnIndex("code"));
            // A code missing from the catalogue is shown as is, for example before the catalogue
            // has loaded.
            String name = categoryNames.containsKey(code) ? categoryNames.get(code) : code;
            addLine(categoryList, getString(R.string.obu__page_ecodrive_category, name,
                    categories.getFloat(categories.getColumnIndex("currentScore")),
                    categories.getFloat(categories.getColumnIndex("alltimeScore")),
                    categories.getString(categories.getColumnIndex("goodness"))));
        } while (categories.moveToNext());
    }

    /** One line per trip, latest first: its start, distance and score. */
    private void showTrips(Cursor trips) {
        tripList.removeAllViews();
        if (trips == null || !trips.moveToFirst()) {
            return;
        }
        // Medium date and short time, in the device's default locale.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        do {
            // startDate is read as milliseconds since the epoch, as Date(long) expects.
            addLine(tripList, getString(R.string.obu__page_ecodrive_trip,
                    format.format(new Date(trips.getLong(trips.getColumnIndex("startDate")))),
                    trips.getDouble(trips.getColumnIndex("distKm")),
                    trips.getFloat(trips.getColumnIndex("score")),
                    trips.getString(trips.getColumnIndex("goodness"))));
        } while (trips.moveToNext());
    }

    private void addLine(LinearLayout list, String text) {
        // Each line is a plain TextView appended in cursor order.
        TextView line = new TextView(getActivity());
        line.setText(text);
        list.addView(line);
    }
}
