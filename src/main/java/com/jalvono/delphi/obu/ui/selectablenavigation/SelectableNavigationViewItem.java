package com.jalvono.delphi.obu.ui.selectablenavigation;

/**
 * One vehicle in the action bar's drop-down: its id, and the title and subtitle it is shown with.
 */
public class SelectableNavigationViewItem {

    public final String vehicleId;
    public final CharSequence title;
    public final CharSequence subtitle;

    public SelectableNavigationViewItem(String vehicleId, CharSequence title, CharSequence subtitle) {
        this.vehicleId = vehicleId;
        this.title = title;
        this.subtitle = subtitle;
    }
}
