/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): a location
 * fix shown by MyLocationOverlay (degrees, accuracy in metres, direction in degrees).
 */
package com.baidu.mapapi.map;

public class LocationData {

    public double latitude;
    public double longitude;
    public float accuracy;
    public float direction;
}
