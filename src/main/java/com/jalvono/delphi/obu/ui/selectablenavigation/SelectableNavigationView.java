package com.jalvono.delphi.obu.ui.selectablenavigation;

import java.util.List;

/**
 * A screen with a drop-down list of the user's vehicles in its action bar, as the
 * SelectableNavigationPresenter fills it.
 */
public interface SelectableNavigationView {

    /**
     * Replaces the entries of the drop-down.
     */
    void setNavigationItems(List<SelectableNavigationViewItem> items);

    /**
     * Shows the entry at the position as the chosen one.
     */
    void setSelectedNavigationItem(int position);
}
