package com.jalvono.delphi.obu.ui.chinamap.map.tripdetail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.chinamap.map.BDMapOverlaysManager;
import com.jalvono.delphi.obu.ui.chinamap.maps.AbstractSupportChinaMapFragment;
import com.jalvono.delphi.obu.ui.chinamap.util.ChinaMapUtils;
import com.jalvono.delphi.obu.ui.status.map.TripBreadcrumbFetcher;
import com.jalvono.delphi.obu.util.LatLonUtil;

import java.util.List;

/**
 * Shows one trip. Loader 1 draws the start and end markers, then loader 2 draws the breadcrumb
 * route, downloading breadcrumbs when none are stored.
 */
public class BDTripDetailMapFragment extends AbstractSupportChinaMapFragment {

	public enum LocationType {
		START, END
	}

	@Inject
	private DelphiRequestHelper requestHelper;
	@Inject
	private TripBreadcrumbFetcher tripBreadcrumbFetcher;

	private BDMapOverlaysManager mapOverlays;

	// Request ids
	private int breadcrumbsRequestId;

	// extra data
	private long userId;
	private long tripId;
	private int vehicleId;

	private TripStartEndTime tripStartEndTime;

	public static BDTripDetailMapFragment newInstance(Bundle args) {
		BDTripDetailMapFragment f = new BDTripDetailMapFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadBundleArguments();
		setHasOptionsMenu(true);
		// Arguments are checked before state is restored, so a supplied bundle with a missing or
		// zero id fails in onCreate.
		loadSavedInstanceState(savedInstanceState);
	}

	private void loadSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restored so onResume can show the progress indicator for a request started before
			// recreation.
			breadcrumbsRequestId = savedInstanceState.getInt("REQUEST_ID_BREADCRUMBS", -1);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must exist before loader 1 starts, because addTripOverlayToMap uses it.
		mapOverlays = new BDMapOverlaysManager(getMap(), this);

		getMap().setBuiltInZoomControls(false);
		getLoaderManager().restartLoader(1, null, loaderCallbacks);
	}

	@Override
	public void onResume() {
		super.onResume();

		getMap().setSatellite(isShowSatellite());
		// Registered while resumed and removed in onPause. requestFinished also removes it once
		// the breadcrumb request ends.
		requestHelper.addOnRequestFinishedListener(getRequestManager());
		// show progress bar if a request is in progress
		getActionBarActivity().setSupportProgressBarIndeterminateVisibility(
				requestHelper.isRequestInProgress(breadcrumbsRequestId));
	}

	@Override
	public void onPause() {
		super.onPause();
		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("REQUEST_ID_BREADCRUMBS", breadcrumbsRequestId);
	}

	@Override
	public void onRequestSuccessful(int requestId, int resultCode, Bundle data) {
		requestFinished(requestId);
	}

	private void requestFinished(int requestId) {
		// Only the breadcrumb request hides the progress indicator. Other request ids are ignored.
		if (requestId == breadcrumbsRequestId) {
			getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
			requestHelper.removeOnRequestFinishedListener(getRequestManager());
		}
	}

	@Override
	public void onRequestFailed(int requestId, int resultCode, Bundle data) {
		requestFinished(requestId);
	}

	/**
	 * Expects the cursor on its first row and reads that row and every row after it. vehicleId and
	 * tripId come from the first row.
	 */
	private void addTripOverlayToMap(Cursor cursor) {
		vehicleId = cursor.getInt(cursor.getColumnIndex("vehicleId"));
		tripId = cursor.getInt(cursor.getColumnIndex("ignitionCycleId"));

		float density = getDisplayDensity();
		mapOverlays.createTripDetailsItemizedOverlay(density);

		// keep track of the start & end times to use to fetch the path data
		tripStartEndTime = new TripStartEndTime();
		tripStartEndTime.vehicleId = vehicleId;

		// A row with an invalid coordinate still sets the start or end time. It just gets no
		// marker.
		while (cursor.isAfterLast() == false) {
			LocationType locationType = getLocationType(cursor);
			double lat = getLatitude(cursor);
			double lon = getLongitude(cursor);
			String addressSnippet = getAddress(cursor);

			String title = "";
			int icon = 0;
			if (LocationType.START.equals(locationType)) {
				title = getString(R.string.trip_map_start);
				icon = R.drawable.trip_pin_start;

				tripStartEndTime.startTime = getDateObserved(cursor);
			}
			else if (LocationType.END.equals(locationType)) {
				title = getString(R.string.trip_map_end);
				icon = R.drawable.trip_pin_end;

				tripStartEndTime.endTime = getDateObserved(cursor);
			}

			if (isValidCoordinate(lat, lon)) {
				GeoPoint locationGeo = new GeoPoint((int) (1E6 * lat), (int) (1E6 * lon));
				// Stored coordinates are GCJ-02 and are shifted to BD-09 before the Baidu map
				// places them.
				locationGeo = ChinaMapUtils.convertFromGCJ02ToBaidu09(locationGeo);
				OverlayItem overlay = new OverlayItem(locationGeo, title, addressSnippet);
				overlay.setMarker(getResources().getDrawable(icon));

				mapOverlays.createTripDetailsAddressOverlay(overlay, locationType);
			}
			cursor.moveToNext();
		}

		// The markers are added to the map once, after all rows are read.
		mapOverlays.addItemizedOverlayToMapView();

		// Request the lat/lons for the trip
		if (tripStartEndTime.isValid()) {
			getLoaderManager().restartLoader(2, null, loaderCallbacks);
		}
	}

	/**
	 * Takes a list of breadcrumbs and constructs a MKRoute object from the breadcrumbs; the MKRoute object is then used
	 * customize/draw the route on the map
	 * 
	 * @param breadcrumbLocations
	 *            the list of Latitude-Longitude breadcrumbs
	 */
	private void addBreadcrumbsToMap(List<LatLon> breadcrumbLocations) {
		if (canGenerateBreadcrumbs(breadcrumbLocations)) {
			// For breadcrumbs p0..p3 the segments are [p0,p1], [p1,p2] and [p2,p3], so start is p0
			// and end is p3.
			GeoPoint[][] geoPoints = convertBreadcrumbLocationsToGeoPointArray(breadcrumbLocations);

			// get the start point; this is the start segment's first point
			GeoPoint start = geoPoints[0][0];
			// get the end point; this is the end segment's last point
			GeoPoint end = geoPoints[geoPoints.length - 1][1];

			// create the MKRoute and set up the route properties
			MKRoute route = new MKRoute();
			route.customizeRoute(start, end, geoPoints);

			// draw the route on the map
			RouteOverlay routeOverlay = new RouteOverlay(getActivity(), getMap());
			routeOverlay.setData(route);

			// The route's own start and end markers become a blank drawable, so only the trip's
			// address markers are visible.
			Drawable emptyMarker = getEmptyDrawable();
			routeOverlay.setEnMarker(emptyMarker);
			routeOverlay.setStMarker(emptyMarker);

			getMap().getOverlays().add(routeOverlay);
			getMap().refresh();
		}
	}

	private Drawable getEmptyDrawable() {
		// A 1x1 alpha-only bitmap, so nothing visible is drawn.
		Bitmap tmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		return new BitmapDrawable(getResources(), tmp);
	}

	private boolean canGenerateBreadcrumbs(List<LatLon> breadcrumbLocations) {
		// A single location does not have a route between it and any other points so do nothing in that case
		return breadcrumbLocations.size() >= 2;
	}

	/**
	 * Converts List<LatLon> to a 2D GeoPoint array. The array is 2D so that the GeoPoint locations are actually route
	 * segments to is a set of points that form a segment so that they can be customized. This means each 1D array will
	 * have the first location as the start point and second point as the end point. The segments don't have to be
	 * continuous, with a start and end point; the only requirement is each GeoPoint[] should have 2 GeoPoints in it.
	 * This array representation is needed because {@link MKRoute#customizeRoute()} uses the GeoPoint[][] parameter to
	 * constuct the set of points that comprise the route.
	 */
	private GeoPoint[][] convertBreadcrumbLocationsToGeoPointArray(List<LatLon> breadcrumbLocations) {
		// Each row starts with length 1 but is replaced below by a two-point segment. n points
		// give n-1 segments, and neighbouring segments share a point.
		GeoPoint[][] geoArray = new GeoPoint[breadcrumbLocations.size() - 1][1];
		for (int i = 0; i < breadcrumbLocations.size() - 1; i++) {
			GeoPoint[] geoPointArray = { convertGCJ02LatLonToBaidu09GeoPoint(breadcrumbLocations.get(i)),
					convertGCJ02LatLonToBaidu09GeoPoint(breadcrumbLocations.get(i + 1)) };
			geoArray[i] = geoPointArray;
		}

		return geoArray;
	}

	private GeoPoint convertGCJ02LatLonToBaidu09GeoPoint(LatLon location) {
		GeoPoint chineseCoordinate = new GeoPoint(convertTo1E6(location.latitude), convertTo1E6(location.longitude));
		return ChinaMapUtils.convertFromGCJ02ToBaidu09(chineseCoordinate);
	}

	private int convertTo1E6(double latlon) {
		// Truncates toward zero, so 121.4737 gives 121473700 and -0.0000009 gives 0.
		return (int) (latlon * 1E6);
	}

	private void downloadTripBreadcrumbs() {
		// The returned id is used to match completion callbacks and is saved across recreation.
		breadcrumbsRequestId = tripBreadcrumbFetcher.downloadTripBreadcrumbs(userId, tripStartEndTime);

		requestHelper.addOnRequestFinishedListener(getRequestManager());
		getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);

		showToast(R.string.trip_map_downloading_breadcrumbs, Toast.LENGTH_SHORT);
	}

	private long getDateObserved(Cursor cursor) {
		int columnIdx = cursor.getColumnIndex("dateObserved");
		return cursor.getLong(columnIdx);
	}

	private boolean isValidCoordinate(double lat, double lon) {
		return LatLonUtil.isValidCoordinate(new LatLon(lat, lon));
	}

	/**
	 * Generates a snippet from the cursor's addressCityState and addressNumberStreet columns. The snippet is a
	 * concatenation of the two column values with the empty/null address column values excluded.
	 */
	private String getAddress(Cursor cursor) {
		String cityState = cursor.getString(cursor.getColumnIndex("addressCityState"));
		String street = cursor.getString(cursor.getColumnIndex("addressNumberStreet"));

		StringBuilder snippet = new StringBuilder();
		// No separator is inserted, so "A" and "B" give "AB". Both empty or null give "".
		if (TextUtils.isEmpty(cityState) == false) {
			snippet.append(cityState);
		}

		if (TextUtils.isEmpty(street) == false) {
			snippet.append(street);
		}

		return snippet.toString();
	}

	private double getLongitude(Cursor cursor) {
		int columnIndex = cursor.getColumnIndex("longitude");
		return cursor.getDouble(columnIndex);
	}

	private double getLatitude(Cursor cursor) {
		int columnIndex = cursor.getColumnIndex("latitude");
		return cursor.getDouble(columnIndex);
	}

	private LocationType getLocationType(Cursor cursor) {
		String locationTypeStr = cursor.getString(cursor.getColumnIndex("locationType"));
		// An empty or null type throws here, and an unknown non-empty value throws from valueOf.
		// Case is ignored, so "start" maps to START.
		if (TextUtils.isEmpty(locationTypeStr)) {
			throw new IllegalArgumentException("Invalid LocationType string loaded from cursor " + locationTypeStr);
		}

		return LocationType.valueOf(locationTypeStr.toUpperCase());
	}

	private void loadBundleArguments() {
		Bundle extras = getArguments();
		// Without arguments no id is checked and all of them stay 0.
		if (extras != null) {
			String userIdStr = extras.getString("userId");
			// A non-numeric id throws NumberFormatException. A missing id or "0" throws just
			// below.
			userId = userIdStr == null ? 0 : Long.parseLong(userIdStr);
			if (userId == 0) {
				throw new IllegalArgumentException("Invalid userId " + userId);
			}

			String vehicleIdStr = extras.getString("vehicleId");
			vehicleId = vehicleIdStr == null ? 0 : Integer.parseInt(vehicleIdStr);
			if (vehicleId == 0) {
				throw new IllegalStateException("Please provide a valid vehicleId");
			}

			// tripId is read as a long, unlike the string ids above.
			tripId = getArguments().getLong("tripId");
			if (tripId <= 0) {
				throw new IllegalArgumentException("Please provide valid tripId: " + tripId);
			}
		}
	}

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle extras) {
			Context context = getActivity();
			CursorLoader loader = null;
			// Returns null when no activity is attached. Ids other than 1 and 2 also return null.
			if (context == null) {
				return loader;
			} else if (id == 1) {
				loader = new CursorLoader(context);
				loader.setUri(DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_URI);
				loader.setProjection(DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_PROJECTION);
				// Selects the trip's location rows by vehicle id and ignition cycle id.
				loader.setSelection("vehicleId = ? AND ignitionCycleId = ?");
				loader.setSelectionArgs(new String[] { String.valueOf(vehicleId), String.valueOf(tripId) });
			} else if (id == 2) {
				loader = new CursorLoader(context);
				Uri uri = DelphiObuContent.TripBreadcrumbLocation.buildStartEndTimeUri(vehicleId,
						tripStartEndTime.startTime, tripStartEndTime.endTime);
				loader.setUri(uri);
				loader.setProjection(DelphiObuContent.TripBreadcrumbLocation.PROJECTION);
				// Oldest first, so consecutive breadcrumbs form the route segments in time order.
				loader.setSortOrder("date_observed ASC");
			}

			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if (loader.getId() == 1) {
				MapView mapView = getMap();
				// Nothing is drawn for an empty result or before the map exists.
				if (cursor != null && cursor.moveToFirst() && mapView != null) {
					addTripOverlayToMap(cursor);
				}
			} else if (loader.getId() == 2) {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						List<LatLon> breadcrumbLocations = tripBreadcrumbFetcher.loadBreadcrumbLocations(cursor);
						addBreadcrumbsToMap(breadcrumbLocations);

						// Destroyed after drawing, so a later cursor delivery cannot add a second
						// route overlay.
						getLoaderManager().destroyLoader(2);
					} else {
						// With no stored breadcrumbs they are downloaded, and a progress indicator
						// and a toast are shown.
						downloadTripBreadcrumbs();
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// nothing to do
		}
	};
}
