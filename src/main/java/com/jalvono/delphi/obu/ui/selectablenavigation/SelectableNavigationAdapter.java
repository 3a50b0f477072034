/*
 * Serves SelectableNavigationViewItems from a list of its own. Each row binds a title and a
 * subtitle, and the subtitle is hidden when empty.
 */
package com.jalvono.delphi.obu.ui.selectablenavigation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.BindableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the action bar's vehicle drop-down: the closed list shows the chosen vehicle's title
 * and subtitle, the open list one row per vehicle.
 */
public class SelectableNavigationAdapter extends BindableAdapter<SelectableNavigationViewItem> {

    /**
     * Filled only by setItems, which copies the entries, so later changes to the caller's list
     * don't show until setItems runs again.
     */
    private final List<SelectableNavigationViewItem> items = new ArrayList<SelectableNavigationViewItem>();

    public SelectableNavigationAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the vehicles shown.
     */
    public void setItems(List<SelectableNavigationViewItem> items) {
        this.items.clear();
        // A null list leaves the adapter empty.
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SelectableNavigationViewItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they name a different vehicle after setItems reorders the list.
        return position;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.obu__selectable_navigation_item, container, false);
    }

    @Override
    public void bindView(SelectableNavigationViewItem item, int position, View view) {
        TextView title = (TextView) view.findViewById(R.id.obu__selectable_navigation_title);
        TextView subtitle = (TextView) view.findViewById(R.id.obu__selectable_navigation_subtitle);
        title.setText(item.title);
        subtitle.setText(item.subtitle);
        // GONE frees the subtitle's space, so a vehicle with only a title shows a single line.
        subtitle.setVisibility(TextUtils.isEmpty(item.subtitle) ? View.GONE : View.VISIBLE);
    }

    @Override
    public View newDropDownView(LayoutInflater inflater, int position, ViewGroup container) {
        // Rows of the opened list come from their own layout, separate from the closed view's.
        return inflater.inflate(R.layout.obu__selectable_navigation_dropdown_item, container, false);
    }
}
