/*
 * Tests the Baidu map screens as the chinadriver user meets them. signIn optionally adds objects
 * to the cloud's store, then fetches the user configuration and user info so that vehicles and
 * settings are stored locally. Tests then launch screens on the shared Device and drive the
 * MapView with synthesized MotionEvents (tap, drag, touch), finding overlays by their type.
 * ChinaMapUtils converts between GCJ-02, Baidu-09 and WGS-84 so that assertions compare points in
 * the same coordinate system. Tests that need third-party answers start a Cloud on the default
 * port and stop it in finally.
 */
package com.jalvono.delphi.obu.ui.chinamap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.cloud.Cloud;
import com.jalvono.delphi.obu.cloud.Json;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.SnapshotRequestContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleAddressContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleReferenceContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleStaticMapContent;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;
import com.jalvono.delphi.obu.ui.chinamap.map.MarkerOverlayPopupView;
import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceCircleOverlay;
import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceListFragment;
import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceMapFragment;
import com.jalvono.delphi.obu.ui.chinamap.map.geofence.BDGeofenceOverlayItem;
import com.jalvono.delphi.obu.ui.chinamap.map.location.BDMyLocationOverlay;
import com.jalvono.delphi.obu.ui.chinamap.map.tripdetail.BDTripDetailItemizedOverlay;
import com.jalvono.delphi.obu.ui.chinamap.map.tripdetail.BDTripDetailMapFragment;
import com.jalvono.delphi.obu.ui.chinamap.map.vehicleoverlay.BDVehicleMarkerOverlayItem;
import com.jalvono.delphi.obu.ui.chinamap.util.ChinaMapUtils;
import com.jalvono.delphi.obu.ui.map.location.ui.BaiduLocationFragment;
import com.jalvono.delphi.obu.ui.map.location.ui.LocationActivity;
import com.jalvono.delphi.obu.ui.trip.RecentTripActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/**
 * The China map provider's screens as a user of the Baidu-provider tenant meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChinaMapTest {

    /**
     * Device of the signed-in app, kept so that tearDown can stop it; tests that never call signIn
     * leave it null.
     */
    private Device device;

    @After
    public void tearDown() {
        // The null check lets the overlay tests that build views directly run without signing in.
        if (device != null) {
            device.stop();
        }
    }

    /**
     * Signs in as the Baidu-provider user, adds the cloud's objects ("collection {json}"), then
     * stores the configuration and vehicles.
     */
    private SignedInApp signIn(String... objects) throws Exception {
        SignedInApp app = new SignedInApp("chinadriver", "Route#2024");
        device = app.device;
        for (String object : objects) {
            // Each object is "collection json", split at the first space. For example,
            // "breadcrumbs {vehicleID: 3101, ...}" adds the parsed object to the breadcrumbs
            // collection.
            int space = object.indexOf(' ');
            device.cloud.store().add(object.substring(0, space), (JsonObject) Json.parse(object.substring(space + 1)));
        }
        // The user id is read from the session written by sign-in and passed as a string to both
        // fetches.
        String userId = String.valueOf(device.inject(SessionPersistance.class).getUserId());
        // These fetches store the configuration and vehicles that the screens read when launched.
        app.run(app.requests.getUserConfiguration(userId));
        app.run(app.requests.getUserInfo(userId));
        return app;
    }

    private static MapView map(LocationActivity screen) {
        // The map belongs to the BaiduLocationFragment placed at android.R.id.content.
        return ((BaiduLocationFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content)).getMap();
    }

    /** The map's vehicle markers. */
    private static ItemizedOverlay<?> vehicles(MapView map) {
        // The first ItemizedOverlay whose first item is a vehicle marker; empty overlays are
        // skipped by the size check. Returns null when there is none.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof ItemizedOverlay && ((ItemizedOverlay<?>) overlay).size() > 0
                    && ((ItemizedOverlay<?>) overlay).getItem(0) instanceof BDVehicleMarkerOverlayItem) {
                return (ItemizedOverlay<?>) overlay;
            }
        }
        return null;
    }

    /** The overlay of the type the map got last, or null. */
    private static <T> T find(MapView map, Class<T> type) {
        T found = null;
        for (Overlay overlay : map.getOverlays()) {
            // Later matches overwrite earlier ones, so the last overlay of the type in the list
            // wins; with no match the result is null.
            found = type.isInstance(overlay) ? type.cast(overlay) : found;
        }
        return found;
    }

    /** Taps the map where the point is, as a finger does. */
    private void tap(MapView map, GeoPoint point) {
        // The geo point is projected to pixels, then a zero-length drag puts the finger down and
        // lifts it at that pixel.
        Point at = map.getProjection().toPixels(point, null);
        drag(map, at.x, at.y, at.x, at.y);
    }

    /** Puts a finger down on the map at (x, y), moves it to (toX, toY) and lifts it. */
    private void drag(MapView map, int x, int y, int toX, int toY) {
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up to four MOVE events split the path into quarters, 20 ms apart, with none when start
        // and end are equal. Dragging from y = 400 to 340 moves through 385, 370, 355 and 340, and
        // the UP comes at +100 ms.
        for (int step = 1; step <= 4 && (toX != x || toY != y); step++) {
            map.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * step / 4, y + (toY - y) * step / 4, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        device.runUntilIdle();
    }

    /** Puts a finger down at the first (x, y), moves it through the next ones and lifts it at the last. */
    private void touch(MapView map, int... xy) {
        long now = SystemClock.uptimeMillis();
        // Coordinates come in pairs, and event times advance by 10 ms per coordinate. touch(x, y,
        // x+2, y+1) sends DOWN at +0, MOVE at +20 and UP at +40 on the last pair. At least one
        // pair is needed.
        for (int i = 0; i < xy.length; i += 2) {
            map.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    xy[i], xy[i + 1], 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        device.runUntilIdle();
    }

    /** The circle's centre and the northmost point of its edge on the screen. */
    private static Point[] onScreen(MapView map, BDGeofenceCircleOverlay circle) {
        // The centre is projected directly, and the edge point is derived from the centre and the
        // radius in metres. The centre's y minus the edge's y gives the on-screen radius in
        // pixels.
        Geometry shape = circle.getAllGraphics().get(0).getGeometry();
        GeoPoint centre = shape.getCenter();
        return new Point[] {map.getProjection().toPixels(centre, null), map.getProjection().toPixels(ChinaMapUtils.geoPointRadiusConverter(
                centre.getLatitudeE6() / 1E6, centre.getLongitudeE6() / 1E6, shape.getRadius()), null)};
    }

    private void until(Callable<Boolean> condition) throws Exception {
        // Checks the condition before each round, for at most 100 rounds of 50 ms. The final
        // assertTrue reports a timeout as a failed assertion.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            device.runUntilIdle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        device.runUntilIdle();
    }

    /** Opens the geofence list from the location screen's menu. */
    private FragmentActivity geofenceList() {
        // The menu item opens the geofence list, which becomes the top activity.
        LocationActivity screen = (LocationActivity) device.launch(LocationActivity.class, new Intent());
        shadowOf(screen).clickMenuItem(R.id.obu__location_menuitem_geofences);
        device.runUntilIdle();
        return (FragmentActivity) device.top();
    }

    private static MapView editorMap(FragmentActivity editor) {
        return ((BDGeofenceMapFragment) editor.getSupportFragmentManager().findFragmentById(android.R.id.content)).getMap();
    }

    private static String string(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void locationShowsVehiclesInBaiduCoordinatesWithTheirPanel() throws Exception {
        signIn();
        LocationActivity screen = (LocationActivity) device.launch(LocationActivity.class, new Intent());
        MapView map = map(screen);
        ItemizedOverlay<?> vehicles = vehicles(map);
        // chinadriver's cloud data holds two vehicles, so two markers are expected.
        assertEquals(2, vehicles.size());
        BDVehicleMarkerOverlayItem silver = (BDVehicleMarkerOverlayItem) vehicles.getItem(0);
        // The cloud gives GCJ-02 coordinates, and the marker must sit at their Baidu-09
        // conversion.
        assertEquals(ChinaMapUtils.convertFromGCJ02ToBaidu09(new GeoPoint(31230400, 121473700)), silver.getPoint());

        // Tapping the marker brings the bottom panel on screen with that vehicle's name.
        tap(map, silver.getPoint());
        assertTrue(device.onScreen(screen.findViewById(R.id.bottom_panel_name)));
        assertEquals("Silver", text(screen, R.id.bottom_panel_name));
        assertTrue(screen.findViewById(R.id.bottom_panel_selected_vehicle).isShown());
        assertFalse(screen.findViewById(R.id.bottom_panel_unselect_vehicle).isShown());

        tap(map, vehicles.getItem(1).getPoint());
        assertEquals("Black", text(screen, R.id.bottom_panel_name));
        // Unselecting Black (3102) leaves one marker, takes the panel off screen and stores
        // visibility "0".
        screen.findViewById(R.id.bottom_panel_unselect_vehicle).performClick();
        device.runUntilIdle();
        assertEquals(1, vehicles(map).size());
        assertFalse(device.onScreen(screen.findViewById(R.id.bottom_panel_name)));
        assertEquals("0", rows(VehicleReferenceContent.CONTENT_URI, "vehicleId = ?", "3102").get(0).get("visibility"));
    }

    @Test
    public void locationRefreshSendsTheVehicleSnapshot() throws Exception {
        signIn();
        LocationActivity screen = (LocationActivity) device.launch(LocationActivity.class, new Intent());
        shadowOf(screen).clickMenuItem(R.id.menu_snapshot);
        device.runUntilIdle();
        // The snapshot is sent for 3101, the first vehicle.
        assertEquals("200", rows(SnapshotRequestContent.CONTENT_URI, "vehicleId = ?", "3101").get(0).get("statusCode"));
    }

    @Test
    public void locationFindsTheDeviceAndRoutesToTheVehicle() throws Exception {
        signIn();
        LocationActivity screen = (LocationActivity) device.launch(LocationActivity.class, new Intent());
        MapView map = map(screen);
        shadowOf(screen).clickMenuItem(R.id.obu__location_menuitem_navigate);
        // Without a last known fix, navigating only shows a toast.
        assertEquals(string(R.string.app_me_location_not_retrieved), ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2494);
        here.setLongitude(121.4559);
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Fifteen seconds of main-looper time let the location client deliver the fix that was
        // just set.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // The location client gives the device's fix in Baidu coordinates.
        LocationData me = find(map, BDMyLocationOverlay.class).getMyLocation();
        // The Baidu-09 fix is converted back to WGS-84 and must match the set location within 2e-5
        // degrees.
        GeoPoint wgs = ChinaMapUtils.convertFromBaidu09ToWGS84(new GeoPoint((int) (me.latitude * 1E6), (int) (me.longitude * 1E6)));
        assertEquals(31.2494, wgs.getLatitudeE6() / 1E6, 2e-5);
        assertEquals(121.4559, wgs.getLongitudeE6() / 1E6, 2e-5);

        shadowOf(screen).clickMenuItem(R.id.obu__location_menuitem_navigate);
        device.runUntilIdle();
        MKRoute route = find(map, RouteOverlay.class).getRoute();
        // The route ends at the first vehicle's marker.
        assertEquals(vehicles(map).getItem(0).getPoint(), route.getEnd());
    }

    @Test
    public void locationTracksTheVehicleLiveUntilStopped() throws Exception {
        signIn();
        // A one-second tracking interval makes speed updates arrive quickly.
        device.cloud.store().settings().addProperty("liveTrackingIntervalSeconds", 1);
        final LocationActivity screen = (LocationActivity) device.launch(LocationActivity.class, new Intent());
        // An array lets the anonymous Runnable write the speed it saw.
        final String[] speed = new String[1];
        // Once the panel shows the tracked vehicle's speed, the user stops the tracking.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted before tracking starts; it polls every 200 ms until the speed label has text,
        // then records the text and presses stop tracking.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (text(screen, R.id.speed_label).isEmpty()) {
                    handler.postDelayed(this, 200);
                } else {
                    speed[0] = text(screen, R.id.speed_label);
                    assertTrue(screen.findViewById(R.id.bottom_panel_stop_tracking).isShown());
                    screen.findViewById(R.id.bottom_panel_stop_tracking).performClick();
                }
            }
        });
        shadowOf(screen).clickMenuItem(R.id.obu__livetracking_menuitem_start);
        // Running until idle drives both the tracking updates and the polling Runnable.
        device.runUntilIdle();

        assertEquals(string(R.string.obu__livetracking_speedKmh, 0), speed[0]);
        // The cloud's liveTracking record for 3101 must read enabled false; the call's default of
        // true applies when the field is absent.
        assertFalse(Json.bool(device.cloud.store().find("liveTracking", "vehicleID", 3101), "enabled", true));
        assertFalse(screen.findViewById(R.id.bottom_panel_stop_tracking).isShown());
    }

    @Test
    public void geofenceListTogglesAFenceAndTheEditorCreatesAResizedCircle() throws Exception {
        signIn();
        FragmentActivity list = geofenceList();
        assertTrue(list.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof BDGeofenceListFragment);
        // The first row is the Office fence, geofence id 4 in the cloud.
        View office = ((ListView) list.findViewById(android.R.id.list)).getChildAt(0);
        assertEquals("Office", ((TextView) office.findViewById(R.id.geofence_name)).getText().toString());
        CheckBox enabled = (CheckBox) office.findViewById(R.id.geofence_checkbox);
        assertTrue(enabled.isChecked());
        // Clicking the checked box disables fence 4 in the cloud.
        enabled.performClick();
        device.runUntilIdle();
        JsonObject fence = device.cloud.store().find("geofences", "geofenceID", 4);
        assertFalse(Json.bool(fence, "enabled", true));
        // The fence keeps its place (to the app's one-step GCJ-02 to WGS-84 conversion, about 2 m).
        JsonObject place = fence.getAsJsonArray("outline").get(0).getAsJsonObject();
        assertEquals(31.2397, place.get("latitude").getAsDouble(), 3e-5);
        assertEquals(121.4998, place.get("longitude").getAsDouble(), 3e-5);

        click(list, R.id.add_geofence_button);
        FragmentActivity editor = (FragmentActivity) device.top();
        MapView map = editorMap(editor);
        click(editor, R.id.geofence_start_cancel_button);
        int x = map.getWidth() / 2;
        int y = map.getHeight() / 2;
        // The geo point under the map's centre pixel is captured before the circle is dropped
        // there.
        GeoPoint centre = map.getProjection().fromPixels(x, y);
        // A zero-length drag at the centre drops a circle.
        drag(map, x, y, x, y);
        BDGeofenceCircleOverlay circle = find(map, BDGeofenceCircleOverlay.class);
        int dropped = circle.getAllGraphics().get(0).getGeometry().getRadius();
        // The edge pixel of the dropped circle; dragging it 60 px up must give a larger radius.
        Point edge = map.getProjection().toPixels(ChinaMapUtils.geoPointRadiusConverter(
                centre.getLatitudeE6() / 1E6, centre.getLongitudeE6() / 1E6, dropped), null);
        drag(map, edge.x, edge.y, edge.x, edge.y - 60);
        int resized = circle.getAllGraphics().get(0).getGeometry().getRadius();
        assertTrue(dropped + " -> " + resized, resized > dropped);

        click(editor, R.id.geofence_save_button);
        // Saving without a name shows the name-required message, and the editor stays open.
        assertEquals(string(R.string.geofence_name_required_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((TextView) editor.findViewById(R.id.geofence_name_input)).setText("Gym");
        click(editor, R.id.geofence_save_button);
        assertTrue(editor.isFinishing());
        JsonObject gym = device.cloud.store().find("geofences", "name", "Gym");
        // The saved radius must be within 2 m of the radius on screen.
        assertEquals(resized, Json.lng(gym, "radiusMeters", 0), 2);
        // The centre is stored in GCJ-02, so the Baidu-09 centre is converted before comparing.
        GeoPoint gcj = ChinaMapUtils.convertFromBaidu09ToGCJ02(centre);
        JsonObject kept = gym.getAsJsonArray("outline").get(0).getAsJsonObject();
        assertEquals(gcj.getLatitudeE6() / 1E6, kept.get("latitude").getAsDouble(), 3e-5);
        assertEquals(gcj.getLongitudeE6() / 1E6, kept.get("longitude").getAsDouble(), 3e-5);
    }

    @Test
    public void geofenceEditorKeepsADroppedCircleThroughAShakyLiftAndMovesASmallCircle() throws Exception {
        signIn();
        click(geofenceList(), R.id.add_geofence_button);
        FragmentActivity editor = (FragmentActivity) device.top();
        MapView map = editorMap(editor);
        click(editor, R.id.geofence_start_cancel_button);
        int x = map.getWidth() / 2;
        int y = map.getHeight() / 2;
        // A shaky lift is a finger that lands at the centre and moves 2 px right and 1 px down
        // before lifting. The circle must survive it with an on-screen radius above x / 2, a
        // quarter of the map's width.
        touch(map, x, y, x + 2, y + 1);
        BDGeofenceCircleOverlay circle = find(map, BDGeofenceCircleOverlay.class);
        Point[] shown = onScreen(map, circle);
        assertTrue("radius " + (shown[0].y - shown[1].y), shown[0].y - shown[1].y > x / 2);

        // Grabbing the edge, wobbling 5 px and lifting 50 px above the centre gives a radius of 50
        // px, within 3 px.
        touch(map, shown[1].x, shown[1].y, shown[1].x, shown[1].y + 5, shown[0].x, shown[0].y - 50);
        shown = onScreen(map, circle);
        assertEquals(50, shown[0].y - shown[1].y, 3);
        // Grabbing the centre and moving 30 px right moves the circle without changing its 50 px
        // radius.
        touch(map, shown[0].x, shown[0].y, shown[0].x + 5, shown[0].y, shown[0].x + 30, shown[0].y);
        Point[] moved = onScreen(map, circle);
        assertEquals(shown[0].x + 30, moved[0].x, 2);
        assertEquals(50, moved[0].y - moved[1].y, 3);
    }

    @Test
    public void aHiddenFenceGetsNoCircleWhenMoved() {
        // The fence is built with false as its fourth argument; moving it must add no graphics.
        BDGeofenceCircleOverlay circle = new BDGeofenceCircleOverlay(RuntimeEnvironment.getApplication(),
                new MapView(RuntimeEnvironment.getApplication()), 4, false, 300, new GeoPoint(31239700, 121499800));
        circle.setLocation(new GeoPoint(31240000, 121500000));
        assertTrue(circle.getAllGraphics().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFenceMarkerIsDrawnIntoItsBitmap() {
        // Native graphics mode makes the marker really draw, so a non-zero centre pixel shows that
        // something was drawn there.
        BDGeofenceOverlayItem item = new BDGeofenceOverlayItem(4, "Office", Geofence.Type.CIRCLE, true, 300, new GeoPoint(31239700, 121499800));
        item.addGeofenceMarker(RuntimeEnvironment.getApplication());
        Bitmap marker = ((BitmapDrawable) item.getMarker()).getBitmap();
        assertTrue(marker.getPixel(marker.getWidth() / 2, marker.getHeight() / 2) != 0);
    }

    @Test
    public void geofenceEditorPlacesAFenceAtAFoundAddressAndDeletesAFence() throws Exception {
        signIn();
        // The second cloud answers the address search during this block.
        Cloud places = Cloud.start(Cloud.DEFAULT_PORT);
        try {
            FragmentActivity list = geofenceList();
            click(list, R.id.add_geofence_button);
            FragmentActivity editor = (FragmentActivity) device.top();
            shadowOf(editor).clickMenuItem(R.id.menu_map_search);
            device.runUntilIdle();
            Activity search = device.top();
            ((TextView) search.findViewById(R.id.obu__search_address_field)).setText("yu garden");
            click(search, R.id.obu__search_address_button);
            ListView found = (ListView) search.findViewById(android.R.id.list);
            // Picking the first result finishes the search with a result for the editor.
            found.performItemClick(found.getChildAt(0), 0, 0);
            // Android hands the editor the search's result before resuming it.
            shadowOf(editor).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
            device.runUntilIdle();
            assertEquals("Yu Garden", text(editor, R.id.geofence_name_input));
            click(editor, R.id.geofence_save_button);
            JsonObject centre = device.cloud.store().find("geofences", "name", "Yu Garden").getAsJsonArray("outline").get(0).getAsJsonObject();
            // The cloud must keep the GCJ-02 form of the found place's Baidu-09 point.
            GeoPoint gcj = ChinaMapUtils.convertFromBaidu09ToGCJ02(new GeoPoint(31227200, 121492100));
            assertEquals(gcj.getLatitudeE6() / 1E6, centre.get("latitude").getAsDouble(), 3e-5);
        } finally {
            places.stop();
        }

        // After the save, the editor has finished and the list is the top screen again.
        FragmentActivity list = (FragmentActivity) device.top();
        ListView fences = (ListView) list.findViewById(android.R.id.list);
        fences.performItemClick(fences.getChildAt(0), 0, 0);
        device.runUntilIdle();
        FragmentActivity editor = (FragmentActivity) device.top();
        // The dialog_end_customer_details view opens the confirmation tagged DeleteGeofenceDialog.
        click(editor, R.id.dialog_end_customer_details);
        DialogFragment confirm = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DeleteGeofenceDialog");
        confirm.getView().findViewById(R.id.geofence_delete_confirm_ok_button).performClick();
        device.runUntilIdle();
        // Confirming removes fence 4 from the cloud and finishes the editor.
        assertNull(device.cloud.store().find("geofences", "geofenceID", 4));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void tripDetailShowsStartAndEndPinsAndTheDownloadedRoute() throws Exception {
        // One trip (7101) for 3101 is seeded, with three breadcrumbs.
        signIn("trips {vehicleID: 3101, ignitionCycleId: 7101, startTime: 1718000000000, endTime: 1718000600000, distanceKm: 3.2,"
                + " startLocation: {latitude: 31.2304, longitude: 121.4737}, endLocation: {latitude: 31.2397, longitude: 121.4998}}",
                "breadcrumbs {vehicleID: 3101, latitude: 31.2304, longitude: 121.4737, dateObserved: 1718000100000}",
                "breadcrumbs {vehicleID: 3101, latitude: 31.2350, longitude: 121.4850, dateObserved: 1718000300000}",
                "breadcrumbs {vehicleID: 3101, latitude: 31.2397, longitude: 121.4998, dateObserved: 1718000500000}");
        Activity trips = device.launch(RecentTripActivity.class, new Intent());
        ListView list = (ListView) trips.findViewById(R.id.trip_list);
        // The trip id 7101 is passed as the clicked item's id.
        list.performItemClick(list.getChildAt(0), 0, 7101);
        device.runUntilIdle();

        FragmentActivity trip = (FragmentActivity) device.top();
        assertEquals(string(R.string.trip_map_downloading_breadcrumbs), ShadowToast.getTextOfLatestToast());
        final MapView map = ((BDTripDetailMapFragment) trip.getSupportFragmentManager().findFragmentById(android.R.id.content)).getMap();
        BDTripDetailItemizedOverlay pins = find(map, BDTripDetailItemizedOverlay.class);
        assertEquals(string(R.string.trip_map_start), pins.getItem(0).getTitle());
        assertEquals(string(R.string.trip_map_end), pins.getItem(1).getTitle());
        // The end pin must sit at the Baidu-09 conversion of the trip's GCJ-02 end location.
        GeoPoint end = ChinaMapUtils.convertFromGCJ02ToBaidu09(new GeoPoint(31239700, 121499800));
        assertEquals(end, pins.getItem(1).getPoint());
        // Tapping the end pin opens a balloon titled with the end label.
        tap(map, end);
        View balloon = Device.find(map, MarkerOverlayPopupView.class);
        assertEquals(string(R.string.trip_map_end), ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
        // The stored route reaches the map once the screen's loader has read it in the background.
        until(() -> find(map, RouteOverlay.class) != null);
        MKRoute route = find(map, RouteOverlay.class).getRoute();
        // Three breadcrumbs make two route segments.
        assertEquals(2, route.getSegments().length);
        assertEquals(end, route.getEnd());

        // The menu item switches the map to satellite view.
        shadowOf(trip).clickMenuItem(R.id.menu_item_map_view_satellite);
        assertTrue(map.isSatellite());
    }

    @Test
    public void dashboardMapImageAndAddressComeFromBaidu() throws Exception {
        SignedInApp app = signIn();
        // The second cloud answers the Baidu third-party paths.
        Cloud baidu = Cloud.start(Cloud.DEFAULT_PORT);
        try {
            assertEquals(200, SignedInApp.code(app.run(app.requests.requestMapThumbnail(
                    new MapThumbnailParam("3101", 31.2304, 121.4737, 15, 320, 200)))));
            assertEquals(200, SignedInApp.code(app.run(app.requests.reverseGeocodeVehicleLocation(new LatLon(31.2304, 121.4737), "3101"))));
            // Requests are served in call order: the static image first, then the geocoder.
            assertEquals("/thirdparty/baidu/staticimage", baidu.served().get(0).path);
            assertEquals("/thirdparty/baidu/geocoder", baidu.served().get(1).path);
            assertTrue(rows(VehicleAddressContent.CONTENT_URI, "vehicleId = ?", "3101").get(0).get("addressNumberStreet").contains("Renmin Ave"));
            assertEquals(1, rows(VehicleStaticMapContent.CONTENT_URI, "vehicleId = ?", "3101").size());
        } finally {
            baidu.stop();
        }
    }
}
