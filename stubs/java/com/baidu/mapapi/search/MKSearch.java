/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): route search.
 * With no road network, the stand-in answers a driving or walking search with one route, the
 * straight line from start to end, on the main thread as the SDK does.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return manager != null;
    }

    /** Returns 0 when the search is started, -1 without a listener or both points. */
    public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        return search(new MKDrivingRouteResult(), start, end);
    }

    public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        return search(new MKWalkingRouteResult(), start, end);
    }

    private int search(final RouteResult result, MKPlanNode start, MKPlanNode end) {
        if (listener == null || start == null || start.pt == null || end == null || end.pt == null) {
            return -1;
        }
        MKRoute route = new MKRoute();
        route.customizeRoute(start.pt, end.pt, new GeoPoint[][] {{start.pt, end.pt}});
        result.set(start, new MKRoutePlan(route));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result instanceof MKDrivingRouteResult) {
                    listener.onGetDrivingRouteResult((MKDrivingRouteResult) result, 0);
                } else {
                    listener.onGetWalkingRouteResult((MKWalkingRouteResult) result, 0);
                }
            }
        });
        return 0;
    }
}
