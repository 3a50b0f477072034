/*
 * Lets the user type an address and sends searchLocationByAddress for up to MAX_RESULTS places
 * near the point passed to startActivityForResult. It then lists the rows of the
 * address-search-results content. The request id is kept in searchRequestId and saved across
 * recreation, so onResume can show the progress dialog again while the search runs, and the
 * callbacks act only on this search. On success the list gets a fresh cursor, and picking a row
 * returns its latitude, longitude and name with RESULT_OK and finishes. On failure an error dialog
 * is shown.
 */
package com.jalvono.delphi.obu.ui.map.geofence;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.AddressSearchResultsContent;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiActivity;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

/**
 * Finds places by address for the geofence editor: the user types an address, the places found
 * near the map's centre (searchLocationByAddress) are listed with their addresses, and the one
 * chosen is returned (RESULT_OK) as EXTRA_LAT, EXTRA_LON and EXTRA_QUERY (its name).
 */
public class SearchByAddressActivity extends DelphiActivity {

    public static final String EXTRA_LAT = "com.jalvono.delphi.obu.extra.lat";
    public static final String EXTRA_LON = "com.jalvono.delphi.obu.extra.lon";
    public static final String EXTRA_QUERY = "com.jalvono.delphi.obu.extra.query";
    /**
     * Private, because only startActivityForResult puts it, and search reads it back as the point
     * to search near.
     */
    private static final String EXTRA_NEAR = "com.jalvono.delphi.obu.extra.near";
    private static final String KEY_REQUEST_ID = "search_request_id";
    static final int MAX_RESULTS = 10;

    private EditText addressField;
    private TextView emptyView;
    private SimpleCursorAdapter adapter;
    /**
     * -1 stands for no search sent. It is also the default read back from a saved state that lacks
     * the key.
     */
    private int searchRequestId = -1;

    public static void startActivityForResult(Fragment fragment, int requestCode, LatLon near) {
        Intent intent = new Intent(fragment.getActivity(), SearchByAddressActivity.class);
        intent.putExtra(EXTRA_NEAR, near);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Geo-fence Address Search Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obu__search_by_address);
        if (savedInstanceState != null) {
            searchRequestId = savedInstanceState.getInt(KEY_REQUEST_ID, -1);
        }
        addressField = (EditText) findViewById(R.id.obu__search_address_field);
        emptyView = (TextView) findViewById(R.id.obu__search_address_empty);
        // Any editor action, whatever its actionId, starts a search and consumes the event.
        addressField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        findViewById(R.id.obu__search_address_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // The adapter starts with no cursor; the name and address columns fill the two text lines
        // of each row. The cursor arrives later in onRequestSuccessful.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null, new String[] {"name", "address"},
                new int[] {android.R.id.text1, android.R.id.text2}, 0);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // CursorAdapter.getItem returns the adapter's cursor moved to that position, so
                // the reads below take that row's latitude, longitude and name.
                Cursor place = (Cursor) adapter.getItem(position);
                setResult(Activity.RESULT_OK, new Intent()
                        .putExtra(EXTRA_LAT, place.getDouble(place.getColumnIndex("latitude")))
                        .putExtra(EXTRA_LON, place.getDouble(place.getColumnIndex("longitude")))
                        .putExtra(EXTRA_QUERY, place.getString(place.getColumnIndex("name"))));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers recreation during a search: the dialog shows only while the saved id is still
        // reported in progress, and is hidden otherwise.
        showProgress(serviceHelper.isRequestInProgress(searchRequestId));
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(KEY_REQUEST_ID, searchRequestId);
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the current result cursor, so the last query is not left open
        // once the activity is gone.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    /** Looks the typed address up, or marks the field when it is blank. */
    void search() {
        String address = addressField.getText().toString().trim();
        // Input that is only whitespace counts as blank after trim. The field shows an error, no
        // request is sent, and searchRequestId keeps its previous value.
        if (TextUtils.isEmpty(address)) {
            addressField.setError(getString(R.string.obu__page_location_geofence_searchAddressMissing));
            return;
        }
        addressField.setError(null);
        // A new search replaces searchRequestId, so results of an earlier search that arrive later
        // are ignored by the callbacks.
        searchRequestId = serviceHelper.searchLocationByAddress(address, MAX_RESULTS,
                getIntent().getParcelableExtra(EXTRA_NEAR));
        showProgress(true);
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
        if (requestId == searchRequestId) {
            showProgress(false);
            // Reads the whole results table ordered by _id, with no filter for this search, so the
            // list shows whatever rows are stored there.
            Cursor places = getContentResolver().query(AddressSearchResultsContent.CONTENT_URI,
                    AddressSearchResultsContent.CONTENT_PROJECTION, null, null, "_id");
            adapter.changeCursor(places);
            // The empty view shows only when the new cursor has zero rows, for example for an
            // address with no match.
            emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {
        if (requestId == searchRequestId) {
            showProgress(false);
            // The status message from the result data comes first. Without one, an error value of
            // -2 under that key picks the connection-failed text, and any other value picks the
            // general error text.
            String message = RequestHelperUtil.getStatusMsg(resultData);
            if (TextUtils.isEmpty(message)) {
                message = getString(resultData.getInt("com.jalvono.android.extras.error") == -2
                        ? R.string.obu__common_connection_failed : R.string.obu__common_error);
            }
            showDialog(AlertDialogFragment.builder(this).title(R.string.obu__common_error).message(message)
                    .positive(R.string.obu__common_ok, null).build(), "ERROR_DIALOG");
        }
    }

    private void showProgress(boolean show) {
        showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__page_location_geofence_searching);
    }
}
