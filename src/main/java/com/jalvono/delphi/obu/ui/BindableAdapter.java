package com.jalvono.delphi.obu.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter that separates making a row view from filling it: subclasses inflate a row in
 * newView and put an item into it in bindView; a recycled row only gets bindView. Drop-down rows
 * (spinners) use the same two steps through newDropDownView and bindDropDownView, which default to
 * the row ones.
 */
public abstract class BindableAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;

    public BindableAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public abstract T getItem(int position);

    @Override
    public final View getView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = newView(inflater, position, container);
            if (view == null) {
                throw new IllegalStateException("newView result must not be null.");
            }
        }
        bindView(getItem(position), position, view);
        return view;
    }

    /**
     * Creates a new row view; it is filled by bindView.
     */
    public abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

    /**
     * Puts the item into a row view made by newView.
     */
    public abstract void bindView(T item, int position, View view);

    @Override
    public final View getDropDownView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = newDropDownView(inflater, position, container);
            if (view == null) {
                throw new IllegalStateException("newDropDownView result must not be null.");
            }
        }
        bindDropDownView(getItem(position), position, view);
        return view;
    }

    /**
     * Creates a new drop-down row view; the row view by default.
     */
    public View newDropDownView(LayoutInflater inflater, int position, ViewGroup container) {
        return newView(inflater, position, container);
    }

    /**
     * Puts the item into a drop-down row view; as bindView by default.
     */
    public void bindDropDownView(T item, int position, View view) {
        bindView(item, position, view);
    }
}
