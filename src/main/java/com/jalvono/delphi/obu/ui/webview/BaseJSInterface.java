package com.jalvono.delphi.obu.ui.webview;

import android.support.v4.app.Fragment;

/**
 * Base of the objects a web view page calls through JavaScript. It keeps the fragment showing the
 * page, so subclasses can act on it from their {@code @JavascriptInterface} methods.
 */
public class BaseJSInterface<T extends Fragment> {

    /**
     * The fragment whose page uses this interface.
     */
    protected final T fragment;

    public BaseJSInterface(T contextObject) {
        this.fragment = contextObject;
    }
}
