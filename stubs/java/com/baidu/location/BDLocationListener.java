/*
 * Stand-in for the Baidu location SDK (a device location service, not served here and not
 * rebuilt): receives the fixes of a LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
