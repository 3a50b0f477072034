/*
 * List adapter that turns formatted health entries into display-only rows showing title, code,
 * date and time. Rows come from the layout given to the constructor, and their views are reused
 * when the list hands one back.
 */
package com.jalvono.delphi.obu.ui.status.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;

import java.util.List;

public class VehicleHealthAdapter extends ArrayAdapter<VehicleHealthFormatted> {

	private int itemResId;

	public VehicleHealthAdapter(Context context, int resource, List<VehicleHealthFormatted> objects) {
		super(context, resource, objects);
		// Kept so getView can inflate the same row layout it was built with.
		itemResId = resource;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the list view attaches it itself.
			v = vi.inflate(itemResId, null);
		}
		VehicleHealthFormatted item = getItem(position);
		if (item != null) {
			// The row layout must contain all four of these ids, or the cast view is null and
			// setText throws.
			TextView titleTv = (TextView) v.findViewById(R.id.tv_title);
			titleTv.setText(item.getTitle());
			TextView codeTv = (TextView) v.findViewById(R.id.tv_code);
			codeTv.setText(item.getCode());
			TextView dateTv = (TextView) v.findViewById(R.id.tv_date);
			dateTv.setText(item.getDate());
			TextView timeTv = (TextView) v.findViewById(R.id.tv_time);
			timeTv.setText(item.getTime());
		}
		return v;
	}

	// Rows are display-only
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
