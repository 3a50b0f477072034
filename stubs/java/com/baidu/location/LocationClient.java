/*
 * Stand-in for the Baidu location SDK (a device location service, not served here and not
 * rebuilt). While started it reads the device's last known fix (android LocationManager: GPS if
 * the option opens it, else network; WGS-84), converts it to the option's coordinate type and
 * gives it to its listeners on the main thread, again every scan span.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private BDLocation lastKnown;
    private boolean started;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            BDLocation fix = readFix();
            if (fix != null) {
                lastKnown = fix;
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.post(poll);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(poll);
    }

    public BDLocation getLastKnownLocation() {
        return lastKnown;
    }

    /**
     * The Baidu SDK runs its own positioning; this only reads Android's last known fix and never
     * requests updates, so each scan span may hand the same stale fix again.
     */
    private BDLocation readFix() {
        Location location = null;
        int type = BDLocation.TypeGpsLocation;
        try {
            if (option.openGps) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) {
                type = BDLocation.TypeNetWorkLocation;
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException noAccess) {
            // Without location permission no listener hears anything, whereas the Baidu SDK
            // reports a failed fix to its listeners through the location type.
            return null;
        }
        if (location == null) {
            return null;
        }
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        if ("gcj02".equals(option.coorType) || "bd09ll".equals(option.coorType)) {
            double[] gcj = wgsToGcj(lat, lon);
            lat = gcj[0];
            lon = gcj[1];
        }
        if ("bd09ll".equals(option.coorType)) {
            GeoPoint bd = CoordinateConvert.fromGcjToBaidu(new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6)));
            lat = bd.getLatitudeE6() / 1E6;
            lon = bd.getLongitudeE6() / 1E6;
        }
        return new BDLocation(type, lat, lon, location.getAccuracy(), location.getBearing());
    }

    /** The published WGS-84 to GCJ-02 offset (Krasovsky ellipsoid); points outside China stay. */
    public static double[] wgsToGcj(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] {lat, lon};
        }
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(lat);
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = dLon * 180.0 / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] {lat + dLat, lon + dLon};
    }
}
