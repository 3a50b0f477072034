/*
 * Holds the display fields of one formatted alert for a list row, plus a selection flag that
 * starts false. It also maps the alert type to an icon drawable taken from a theme. The type is
 * parsed once in the constructor, and getIconResId resolves it against the theme of whatever
 * context it is given.
 */
package com.jalvono.delphi.obu.ui.alert;

import android.content.Context;
import android.util.TypedValue;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.alert.AlertTypes;

public class VehicleAlertListItem {
	public int alertId;
	public int vehicleId;
	public String header;
	public String date;
	/**
	 * Set only in the constructor and null when the type name did not parse; getIconResId then
	 * returns -1.
	 */
	private AlertTypes.VehicleAlertTypes type;
	public String description;
	public String time;
	public boolean isChecked;

	public VehicleAlertListItem(VehicleAlertFormatted alert) {
		this.alertId = alert.getAlertId();
		this.vehicleId = alert.getVehicleId();
		this.header = alert.getAlertHeader();
		this.date = alert.getAlertDate();
		// An empty or unknown type leaves type null: the alert is shown without an icon.
		try {
			this.type = AlertTypes.VehicleAlertTypes.valueOf(alert.getAlertType());
		} catch (IllegalArgumentException e) {
			this.type = null;
		}
		this.description = alert.getDescription();
		this.time = alert.getAlertTime();
		this.isChecked = false;
	}

	/**
	 * Returns -1 for MOTION and any type not listed or unknown, and 0 when the theme lacks the
	 * attribute; callers accept only values above 0.
	 */
	public int getIconResId(Context context) {
		int icon = -1;
		if (type == null) {
			return icon;
		}
		switch (type) {
			case BATTERYLEVEL:
				// BATTERYLEVEL, COOLANTTEMP, ENGINELIGHT and HIGHRPM all resolve to the same
				// engine image attribute.
				icon = getResourceIdForAttribute(context, R.attr.obu__alert_engine_img);
				break;

			case COOLANTTEMP:
				icon = getResourceIdForAttribute(context, R.attr.obu__alert_engine_img);
				break;

			case ENGINELIGHT:
				icon = getResourceIdForAttribute(context, R.attr.obu__alert_engine_img);
				break;

			case FUELLOW:
				icon = getResourceIdForAttribute(context, R.attr.obu__alert_fuel_img);
				break;

			case GEOFENCE:
				icon = getResourceIdForAttribute(context, R.attr.obu__alert_geofence_img);
				break;

			case HIGHRPM:
				icon = getResourceIdForAttribute(context, R.attr.obu__alert_engine_img);
				break;

			case SPEED:
				icon = getResourceIdForAttribute(context, R.attr.obu__alert_speed_img);
				break;

			default:
				break;
		}
		return icon;
	}

	/**
	 * Resolving with true follows references through to a final resource. When the theme lacks the
	 * attribute, resourceId keeps its default 0, which callers reject.
	 */
	private int getResourceIdForAttribute(Context context, int attribute) {
		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(attribute, tv, true);
		return tv.resourceId;
	}
}
