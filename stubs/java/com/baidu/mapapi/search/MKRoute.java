/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): a route as
 * its start, end and line segments (each segment an array of points).
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

    private GeoPoint start;
    private GeoPoint end;
    private GeoPoint[][] segments = new GeoPoint[0][];

    public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[][] segments) {
        this.start = start;
        this.end = end;
        this.segments = segments;
    }

    public GeoPoint getStart() {
        return start;
    }

    public GeoPoint getEnd() {
        return end;
    }

    public GeoPoint[][] getSegments() {
        return segments;
    }
}
