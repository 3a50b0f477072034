/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): the map
 * view's event listener.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

    void onMapMoveFinish();

    void onClickMapPoi(MapPoi mapPoi);

    void onGetCurrentMap(Bitmap bitmap);

    void onMapAnimationFinish();

    void onMapLoadFinish();
}
