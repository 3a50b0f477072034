/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): told which
 * part of a PopupOverlay was clicked.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {

    void onClickedPopup(int index);
}
