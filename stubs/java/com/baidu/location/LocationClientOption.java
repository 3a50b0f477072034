/*
 * Stand-in for the Baidu location SDK (a device location service, not served here and not
 * rebuilt): how a LocationClient locates: GPS or not, the coordinate type of its answers
 * ("bd09ll", "gcj02", else WGS-84) and the polling interval in ms (below 1000: once).
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
