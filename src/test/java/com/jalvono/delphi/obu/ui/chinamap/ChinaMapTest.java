package com.jalvono.delphi.obu.ui.chinamap;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.cloud.Json;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleReferenceContent;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.domain.interactor.SignedInApp;
import com.jalvono.delphi.obu.ui.chinamap.map.location.BDMyLocationOverlay;
import com.jalvono.delphi.obu.ui.chinamap.map.vehicleoverlay.BDVehicleMarkerOverlayItem;
import com.jalvono.delphi.obu.ui.chinamap.util.ChinaMapUtils;
import com.jalvono.delphi.obu.ui.map.location.ui.BaiduLocationFragment;
import com.jalvono.delphi.obu.ui.map.location.ui.LocationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.jalvono.delphi.obu.domain.interactor.SignedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/**
 * The China map provider's screens as a user of the Baidu-provider tenant meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChinaMapTest {

    private Device device;

    @After
    public void tearDown() {
        if (device != null) {
            device.stop();
        }
    }

    /** Signs in as the Baidu-provider user and stores the configuration and vehicles. */
    private void signIn(String... vehicles) throws Exception {
        SignedInApp app = new SignedInApp("chinadriver", "Route#2024");
        device = app.device;
        for (String vehicle : vehicles) {
            device.cloud.store().add(vehicle.contains("latitude") ? "vehicleLocations" : "vehicles", (JsonObject) Json.parse(vehicle));
        }
        String userId = String.valueOf(device.inject(SessionPersistance.class).getUserId());
        app.run(app.requests.getUserConfiguration(userId));
        app.run(app.requests.getUserInfo(userId));
    }

    private static MapView map(LocationActivity screen) {
        return ((BaiduLocationFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content)).getMap();
    }

    /** The map's vehicle markers. */
    private static ItemizedOverlay<?> vehicles(MapView map) {
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof ItemizedOverlay && ((ItemizedOverlay<?>) overlay).size() > 0
                    && ((ItemizedOverlay<?>) overlay).getItem(0) instanceof BDVehicleMarkerOverlayItem) {
                return (ItemizedOverlay<?>) overlay;
            }
        }
        return null;
    }

    private static <T> T find(MapView map, Class<T> type) {
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) {
                return type.cast(overlay);
            }
        }
        return null;
    }

    /** Taps the map where the point is, as a finger does. */
    private void tap(MapView map, GeoPoint point) {
        Point at = map.getProjection().toPixels(point, null);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        device.runUntilIdle();
    }

    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static String text(LocationActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void locationShowsVehiclesInBaiduCoordinatesWithTheirPanel() throws Exception {
        signIn("{vehicleID: 3102, userID: 1101, vin: 'LSVAU033512340000', make: 'Volkswagen', model: 'Passat',"
                + " year: '2020', nickname: 'Black', description: 'Family car'}",
                "{vehicleID: 3102, latitude: 31.2272, longitude: 121.4921, heading: 0, speed: 0, timestamp: 1718000900000}");
        LocationActivity screen = (LocationActivity) device.launch(LocationActivity.class, new Intent());
        MapView map = map(screen);
        ItemizedOverlay<?> vehicles = vehicles(map);
        assertEquals(2, vehicles.size());
        BDVehicleMarkerOverlayItem silver = (BDVehicleMarkerOverlayItem) vehicles.getItem(0);
        assertEquals(ChinaMapUtils.convertFromGCJ02ToBaidu09(new GeoPoint(31230400, 121473700)), silver.getPoint());

        tap(map, silver.getPoint());
        assertEquals("Silver", text(screen, R.id.bottom_panel_name));
        assertTrue(screen.findViewById(R.id.bottom_panel_selected_vehicle).isShown());
        assertFalse(screen.findViewById(R.id.bottom_panel_unselect_vehicle).isShown());

        tap(map, vehicles.getItem(1).getPoint());
        assertEquals("Black", text(screen, R.id.bottom_panel_name));
        screen.findViewById(R.id.bottom_panel_unselect_vehicle).performClick();
        device.runUntilIdle();
        assertEquals(1, vehicles(map).size());
        assertEquals("0", rows(VehicleReferenceContent.CONTENT_URI, "vehicleId = ?", "3102").get(0).get("visibility"));
    }

    @Test
    public void locationFindsTheDeviceAndRoutesToTheVehicle() throws Exception {
        signIn();
        LocationActivity screen = (LocationActivity) device.launch(LocationActivity.class, new Intent());
        MapView map = map(screen);
        shadowOf(screen).clickMenuItem(R.id.obu__location_menuitem_navigate);
        assertEquals(string(R.string.app_me_location_not_retrieved), ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2494);
        here.setLongitude(121.4559);
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        BDMyLocationOverlay me = find(map, BDMyLocationOverlay.class);
        System.out.println(me.getMyLocation().latitude+","+me.getMyLocation().longitude);

        shadowOf(screen).clickMenuItem(R.id.obu__location_menuitem_navigate);
        device.runUntilIdle();
        MKRoute route = find(map, RouteOverlay.class).getRoute();
        assertEquals(vehicles(map).getItem(0).getPoint(), route.getEnd());
    }
}
