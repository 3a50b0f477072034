package com.jalvono.delphi.obu.ui.navdrawer;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Follows the navigation drawer's state: passes every drawer event on to the drawer toggle (the
 * action bar's drawer indicator) and tells a listener when the drawer has opened or closed.
 */
public class DrawerStateMonitor implements DrawerLayout.DrawerListener {

    /**
     * Told when the navigation drawer has fully opened or closed.
     */
    public interface DrawerStateChangedListener {

        void onDrawerOpened();

        void onDrawerClosed();
    }

    private final DrawerLayout.DrawerListener delegate;
    private DrawerStateChangedListener listener;

    public DrawerStateMonitor(DrawerLayout.DrawerListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Sets the listener told about opening and closing; null for none.
     */
    public void setDrawerStateChangedListener(DrawerStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        delegate.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        delegate.onDrawerOpened(drawerView);
        if (listener != null) {
            listener.onDrawerOpened();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        delegate.onDrawerClosed(drawerView);
        if (listener != null) {
            listener.onDrawerClosed();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        delegate.onDrawerStateChanged(newState);
    }
}
