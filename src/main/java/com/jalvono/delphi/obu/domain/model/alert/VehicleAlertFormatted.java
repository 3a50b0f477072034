/*
 * Turns a raw VehicleAlert into display-ready strings for one alert: a localized short header, a
 * localized trigger description with limit and units filled in, several renderings of the alert
 * time, an icon name and a one-line dashboard summary. The main constructor does all of this once,
 * in a fixed order, because later steps read fields that earlier steps set. The getters then
 * return the stored strings. The single-value setters overwrite one field without recomputing any
 * derived string. The no-argument constructor builds a placeholder whose alertId of -1 keeps the
 * dashboard string empty.
 */
package com.jalvono.delphi.obu.domain.model.alert;

import android.content.Context;
import android.text.TextUtils;

import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.util.DateFormatCompat;
import com.jalvono.delphi.obu.util.LocalizedStringUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import roboguice.util.Ln;

public class VehicleAlertFormatted {
	private int vehicleId = 0;
	private int alertId = 0;
	private String alertHeader = "";
	private String description = "";
	private String timestamp = "";
	private double limitValue = 0;
	private String units = "";
	private String rowKey = "";
	private boolean entered = false;
	private String alertType = "";
	private String geofenceName = "";
	private String direction = "";
	private String alertTime;
	private String alertDate;
	private String alertDateShortText;
	private String alertTypeIcon;
	private String dashboardFormattedString;

	/**
	 * timeFormat is a SimpleDateFormat pattern applied in the default locale. The medium date and
	 * the short text date come from DateFormatCompat, and all three are rendered from the same
	 * alert timestamp.
	 */
	public VehicleAlertFormatted(Context context, VehicleAlert vehicleAlert, String timeFormat, MeasurementSystemType measurementSystemType) {
		this.vehicleId = vehicleAlert.vehicleId;
		this.alertId = vehicleAlert.id;
		this.description = vehicleAlert.description;
		this.limitValue = vehicleAlert.limitValue;
		this.units = vehicleAlert.units;
		this.rowKey = vehicleAlert.rowKey;
		this.entered = vehicleAlert.entered;
				
		this.alertType = vehicleAlert.alertType;  // set alert type before alert header
		setAlertHeader(context, this.alertType, vehicleAlert.alertHeader);

		// The alert's description doubles as the geofence name, so it is copied here before
		// setDescription replaces description with the localized trigger text.
		this.geofenceName = vehicleAlert.description;
		// These literal words become part of a resource name in setDescription, e.g. entered gives
		// obu__common_alertTypes_entered.
		this.direction = (vehicleAlert.entered ? "entered": "exited");
		
		SimpleDateFormat timestampFormatter = new SimpleDateFormat(timeFormat, Locale.getDefault());
		this.alertTime = timestampFormatter.format(vehicleAlert.timestamp);

		DateFormat alertDateFormatter = DateFormatCompat.getLocalizedMediumDateFormat(context);
		this.alertDate = alertDateFormatter.format(vehicleAlert.timestamp);

		SimpleDateFormat alertDateShortTextFormatter = new SimpleDateFormat(DateFormatCompat.getLocalizedShortTextDateFormat(), Locale.getDefault());
		this.alertDateShortText = alertDateShortTextFormatter.format(vehicleAlert.timestamp);
		
		// The short date and the time are joined by one space; this combined value is what the
		// dashboard summary shows.
		this.timestamp = alertDateShortText + " " + alertTime;
		
		// Must run after geofenceName and direction are set, because the GEOFENCE branch reads
		// both.
		setDescription(context, measurementSystemType);

		// The icon name is built from the raw type string, e.g. SPEED gives SPEED_alert_icon.
		this.alertTypeIcon = this.alertType + "_alert_icon";
		
		// build the formatted string used to display on the vehicle dashboard
		this.dashboardFormattedString = "";
		// An id of -1, the value the no-argument constructor uses, leaves the summary empty; any
		// other id gives header, timestamp and description joined by " - ".
		if (this.alertId != -1) {
			this.dashboardFormattedString = this.alertHeader + " - " +
					this.timestamp + " - " +
					this.description;
		}
	}

	public String getAlertHeader() {
		return alertHeader;
	}

	public String getDescription() {
		return description;
	}

	public int getAlertId() {
		return alertId;
	}

	public String getAlertTypeIcon() {
		return alertTypeIcon;
	}

	public String getAlertTime() {
		return alertTime;
	}

	public String getAlertDate() {
		return alertDate;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getDashboardFormattedString() {
		return dashboardFormattedString;
	}

	/**
	 * Constant names must match alertType exactly, since valueOf is case-sensitive; any other type
	 * string throws and is caught in setDescription.
	 */
	private enum AlertTypeEnum {
		BATTERYLEVEL, COOLANTTEMP, ENGINELIGHT, FUELLOW, GEOFENCE, HIGHRPM, MOTION, SPEED
	}

	/**
	 * Replaces description with the localized trigger text for alertType, then fills placeholders
	 * by type. An empty or null alertType leaves description untouched. BATTERYLEVEL, ENGINELIGHT
	 * and FUELLOW match no case, so they get the trigger text with no substitution.
	 */
	public void setDescription(Context context, MeasurementSystemType measurementSystemType) {

		if (!TextUtils.isEmpty(alertType)) {
			try {
				// valueOf runs before the lookup, so an unknown type throws here and description
				// keeps its earlier value.
				AlertTypeEnum alertTypeEnum = AlertTypeEnum.valueOf(alertType);

				String alertTypeTriggerResId = "obu__common_alertTypes_" + alertType + "_trigger";
				description = LocalizedStringUtil.getStringResourceByName(context, alertTypeTriggerResId);

				switch (alertTypeEnum) {
					case SPEED: {
						// String.valueOf keeps the decimal part, e.g. a limit of 65 becomes 65.0.
						description = description.replace("{limitValue}", String.valueOf(limitValue));

						// Speed units follow the user's measurement system, not the alert's own
						// units field.
						String speedUnitsResId = measurementSystemType == MeasurementSystemType.IMPERIAL? "obu__unit_mph" : "obu__unit_kph";
						String units = LocalizedStringUtil.getStringResourceByName(context, speedUnitsResId);
						description = description.replace("{units}", units);
					}
					break;

					case MOTION: {
						description = description.replace("{limitValue}", String.valueOf(limitValue));
						// Motion is the one case that uses the alert's units field, lowercased
						// into a resource name, e.g. MPH gives obu__unit_mph.
						String motionUnitsResId = "obu__unit_" + this.units.toLowerCase();
						String units = LocalizedStringUtil.getStringResourceByName(context, motionUnitsResId);
						description = description.replace("{units}", units);
					}
					break;

					case COOLANTTEMP: {
						// #.# keeps at most one decimal, drops a trailing zero and uses the
						// default locale's separator, e.g. 98.26 gives 98.3 and 90.0 gives 90.
						DecimalFormat singleDigitFormat = new DecimalFormat("#.#");
						description = description.replace("{limitValue}", singleDigitFormat.format(limitValue));

						String temperatureUnitsResId = measurementSystemType == MeasurementSystemType.IMPERIAL? "obu__unit_fahrenheit" : "obu__unit_celsius";
						String units = LocalizedStringUtil.getStringResourceByName(context, temperatureUnitsResId);
						description = description.replace("{units}", units);
					}
					break;

					case HIGHRPM: {
						// # rounds to a whole number, e.g. 4500.0 gives 4500.
						DecimalFormat noDigitsFormat = new DecimalFormat("#");
						description = description.replace("{limitValue}", noDigitsFormat.format(limitValue));

						String rmpUnitsResId = "obu__unit_rpm";
						String units = LocalizedStringUtil.getStringResourceByName(context, rmpUnitsResId);
						description = description.replace("{units}", units);
					}
					break;

					case GEOFENCE: {
						description = description.replace("{geofenceName}", geofenceName);

						String directionResId = "obu__common_alertTypes_" + direction;
						String localizedDirection = LocalizedStringUtil.getStringResourceByName(context, directionResId);
						description = description.replace("{direction}", localizedDirection);
					}
					break;
				}
			}
			catch (Exception e) {
				// Every exception in the block lands here, not only an unknown type, and
				// description keeps whatever value it had reached.
				Ln.d("Unknown alert type %s encountered while formatting vehicle alerts.", alertType);
			}
		}
	}

	/**
	 * A non-empty raw header acts only as a flag. The shown header is the localized short name for
	 * alertType, e.g. obu__common_alertTypes_SPEED_short. An empty or null header is stored as
	 * given.
	 */
	public void setAlertHeader(Context context, String alertType, String alertHeader) {
		if (!TextUtils.isEmpty(alertHeader)) {
			String shortAlertHeaderResId = "obu__common_alertTypes_" + alertType + "_short";
			this.alertHeader = LocalizedStringUtil.getStringResourceByName(context, shortAlertHeaderResId);
		}
		else {
			this.alertHeader = alertHeader;
		}
	}

	public void setAlertId(int alertId) {
		this.alertId = alertId;
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setAlertHeader(String alertHeader) {
		this.alertHeader = alertHeader;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getLimitValue() {
		return limitValue;
	}

	public void setLimitValue(double limitValue) {
		this.limitValue = limitValue;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getRowKey() {
		return rowKey;
	}

	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	public boolean isEntered() {
		return entered;
	}

	public void setEntered(boolean entered) {
		this.entered = entered;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setAlertTime(String alertTime) {
		this.alertTime = alertTime;
	}

	public void setAlertDate(String alertDate) {
		this.alertDate = alertDate;
	}

	public void setAlertTypeIcon(String alertTypeIcon) {
		this.alertTypeIcon = alertTypeIcon;
	}

	public String getAlertType() {
		return alertType;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public String getGeofenceName() {
		return geofenceName;
	}

	public void setGeofenceName(String geofenceName) {
		this.geofenceName = geofenceName;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	/**
	 * This is the placeholder form. alertId -1 marks it, and the derived strings start empty
	 * instead of null.
	 */
	public VehicleAlertFormatted() {
		alertId = -1;
		alertTime = "";
		alertDate = "";
		alertTypeIcon = "";
		dashboardFormattedString = "";
	}
}
