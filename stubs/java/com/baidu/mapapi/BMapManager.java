/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): the shared
 * map manager. The stand-in needs no key and no network to start, so it never calls its listener.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private MKGeneralListener listener;

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        this.listener = listener;
        return true;
    }
}
