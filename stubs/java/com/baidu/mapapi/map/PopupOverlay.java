/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): a pop-up
 * bubble layer. Nothing in the app shows a pop-up, so its click listener is never called.
 */
package com.baidu.mapapi.map;

public class PopupOverlay extends Overlay {

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
    }
}
