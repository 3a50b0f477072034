/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): the listener
 * the map manager tells of network and key problems.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

    void onGetNetworkState(int error);

    void onGetPermissionState(int error);
}
