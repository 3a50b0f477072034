/*
 * Turns a VehicleAlert into strings ready for display: a localized header, the time, the date, a
 * short timestamp, a description whose placeholders are filled by alert type and measurement
 * system, an icon name and a one-line dashboard summary. The four-argument constructor computes
 * all of them once. It calls setAlertHeader and then setDescription, which read alertType,
 * limitValue, units, geofenceName and direction from fields set before them. Getters return the
 * stored strings. Each setter changes only its own field and recomputes nothing, so
 * setDescription(String), for example, leaves dashboardFormattedString as it was. The no-argument
 * constructor gives empty strings and an alert id of -1.
 */
package com.jalvono.delphi.obu.ui.alert;

import android.content.Context;
import android.text.TextUtils;

import com.jalvono.delphi.obu.domain.model.alert.AlertTypes;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;
import com.jalvono.delphi.obu.util.DateFormatCompat;
import com.jalvono.delphi.obu.util.LocalizedStringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import roboguice.util.Ln;

@VelocityInstanceMethodAccessible
public class VehicleAlertFormatted {

    private int vehicleId;
    private int alertId;
    private String alertHeader;
    private String description;
    /**
     * Short date text, one space, then alertTime.
     */
    private String timestamp;
    private double limitValue;
    private String units;
    private String rowKey;
    private boolean entered;
    private String alertType;
    /**
     * Keeps the alert's raw description, because description itself is later replaced by a
     * localized template.
     */
    private String geofenceName;
    /**
     * Either "entered" or "exited" when set by the full constructor; it becomes the suffix of a
     * string resource name.
     */
    private String direction;
    private String alertTime;
    private String alertDate;
    /**
     * Built as alertType plus "_alert_icon"; for example, "SPEED" gives "SPEED_alert_icon".
     */
    private String alertTypeIcon;
    private String dashboardFormattedString;
    private String alertDateShortText;

    public VehicleAlertFormatted() {
        this.vehicleId = 0;
        this.alertId = 0;
        this.alertHeader = "";
        this.description = "";
        this.timestamp = "";
        this.limitValue = 0.0;
        this.units = "";
        this.rowKey = "";
        this.entered = false;
        this.alertType = "";
        this.geofenceName = "";
        this.direction = "";
        // This second assignment overrides the 0 above, so a default-built object has alertId -1
        // and an empty dashboard string.
        this.alertId = -1;
        this.alertTime = "";
        this.alertDate = "";
        this.alertTypeIcon = "";
        this.dashboardFormattedString = "";
    }

    /**
     * Order matters: alertType, geofenceName and direction must be set before setDescription reads
     * them. dashboardFormattedString must be built last because it joins header, timestamp and
     * description.
     */
    public VehicleAlertFormatted(Context context, VehicleAlert alert, String timeFormat, MeasurementSystemType measurementSystemType) {

        this.vehicleId = alert.vehicleId;
        this.alertId = alert.id;
        this.description = alert.description;
        this.limitValue = alert.limitValue;
        this.units = alert.units;
        this.rowKey = alert.rowKey;
        this.entered = alert.entered;
        this.alertType = alert.alertType;
        // The incoming header only decides whether a lookup happens; the stored text comes from a
        // resource keyed by alertType.
        this.setAlertHeader(context, this.alertType, alert.alertHeader);
        // Must be copied before setDescription runs. setDescription overwrites description with a
        // template and then fills {geofenceName} from this field.
        this.geofenceName = alert.description;
        this.direction = (alert.entered ? "entered" : "exited");

        // alertTime uses the caller's pattern in the default locale, alertDate uses the localized
        // medium date format, and alertDateShortText uses the short text date pattern.
        this.alertTime = new SimpleDateFormat(timeFormat, Locale.getDefault()).format(alert.timestamp);
        this.alertDate = DateFormatCompat.getLocalizedMediumDateFormat(context).format(alert.timestamp);
        this.alertDateShortText = new SimpleDateFormat(DateFormatCompat.getLocalizedShortTextDateFormat(), Locale.getDefault()).format(alert.timestamp);
        this.timestamp = alertDateShortText + " " + alertTime;
        this.setDescription(context, alert, measurementSystemType);
        this.alertTypeIcon = alertType + "_alert_icon";

        // An alert id of -1 gives an empty summary. Any other id gives "header - timestamp -
        // description".
        if (alertId == -1) {
            dashboardFormattedString = "";
        } else {
            dashboardFormattedString = alertHeader + " - " + timestamp + " - " + description;
        }

    }

    public String getAlertHeader() {
        return this.alertHeader;
    }

    public String getDescription() {
        return this.description;
    }

    public int getAlertId() {
        return this.alertId;
    }

    public String getAlertTypeIcon() {
        return this.alertTypeIcon;
    }

    public String getAlertTime() {
        return this.alertTime;
    }

    public String getAlertDate() {
        return this.alertDate;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getDashboardFormattedString() {
        return this.dashboardFormattedString;
    }

    /**
     * Does nothing for an empty alertType. Otherwise it loads the type's trigger template,
     * replaces the placeholders each case handles, and leaves other text as loaded. A name that is
     * not an enum constant makes valueOf throw before the template loads, so description keeps its
     * previous value.
     */
    public void setDescription(Context context, VehicleAlert alert, MeasurementSystemType measurementSystemType) {
        if (!TextUtils.isEmpty(alertType)) {
            try {
                AlertTypes.VehicleAlertTypes alertTypeEnum = AlertTypes.VehicleAlertTypes.valueOf(alertType);
                // For example, alertType "SPEED" looks up "obu__common_alertTypes_SPEED_trigger".
                String alertTypeStringResId = "obu__common_alertTypes_" + alertType + "_trigger";
                description = LocalizedStringUtil.getStringResourceByName(context, alertTypeStringResId);
                String formattedLimitValue;
                String localizedUnits;
                String stringResId;
                switch (alertTypeEnum) {
                    case COOLANTTEMP:
                        // The "#.#" pattern keeps at most one decimal and drops a trailing zero:
                        // 98.26 gives "98.3", and 90.0 gives "90".
                        DecimalFormat fmt = new DecimalFormat("#.#");
                        formattedLimitValue = fmt.format(limitValue);
                        description = description.replace("{limitValue}", formattedLimitValue);

                        // The unit comes from the measurement system, not from the units field.
                        // Any value other than IMPERIAL, including null, selects Celsius.
                        if (measurementSystemType == MeasurementSystemType.IMPERIAL) {
                            stringResId = "obu__unit_fahrenheit";
                        } else {
                            stringResId = "obu__unit_celsius";
                        }
                        localizedUnits = LocalizedStringUtil.getStringResourceByName(context, stringResId);
                        description = description.replace("{units}", localizedUnits);
                        break;
                    case SPEED:
                        // String.valueOf always prints a decimal part, so 65.0 appears as "65.0".
                        description = description.replace("{limitValue}", String.valueOf(limitValue));

                        if (measurementSystemType == MeasurementSystemType.IMPERIAL) {
                            stringResId = "obu__unit_mph";
                        } else {
                            stringResId = "obu__unit_kph";
                        }
                        localizedUnits = LocalizedStringUtil.getStringResourceByName(context, stringResId);
                        description = description.replace("{units}", localizedUnits);
                        break;
                    case HIGHRPM:
                        // The "#" pattern drops the fraction, so 4500.4 gives "4500".
                        fmt = new DecimalFormat("#");
                        formattedLimitValue = fmt.format(limitValue);
                        description = description.replace("{limitValue}", formattedLimitValue);

                        stringResId = "obu__unit_rpm";
                        localizedUnits = LocalizedStringUtil.getStringResourceByName(context, stringResId);
                        description = description.replace("{units}", localizedUnits);
                        break;
                    case MOTION:
                        description = description.replace("{limitValue}", String.valueOf(limitValue));

                        // The units field is lowercased into the resource name. A null units
                        // throws inside the try; the catch then logs, and description keeps the
                        // template with {limitValue} already replaced.
                        stringResId = "obu__unit_" + units.toLowerCase();
                        localizedUnits = LocalizedStringUtil.getStringResourceByName(context, stringResId);
                        description = description.replace("{units}", localizedUnits);
                        break;
                    case GEOFENCE:
                        // Geofence templates use {geofenceName} and {direction} instead of a limit
                        // and units.
                        description = description.replace("{geofenceName}", geofenceName);

                        // For example, direction "entered" looks up
                        // "obu__common_alertTypes_entered".
                        stringResId = "obu__common_alertTypes_" + direction;
                        String localizedDirection = LocalizedStringUtil.getStringResourceByName(context, stringResId);
                        description = description.replace("{direction}", localizedDirection);
                        break;
                    // Any other known type keeps the localized template exactly as loaded,
                    // placeholders included.
                    default:
                        break;
                }
            } catch (Exception e) {
                // Every failure in the block is only logged at debug level, and description keeps
                // whatever was last assigned to it.
                Ln.d("Unknown alert type %s encountered while formatting vehicle alerts.", alertType);
            }
        }
    }

    /**
     * A non-empty header is replaced by the "_short" resource for the given type. An empty or null
     * header is stored as it is, so the server's header text itself is never kept.
     */
    public void setAlertHeader(Context context, String alertType, String alertHeader) {
        if (!TextUtils.isEmpty(alertHeader)) {
            String alertTypeShort = "obu__common_alertTypes_" + alertType + "_short";
            this.alertHeader = LocalizedStringUtil.getStringResourceByName(context, alertTypeShort);
        } else {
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

    /**
     * Stores the text directly, with no resource lookup.
     */
    public void setAlertHeader(String alertHeader) {
        this.alertHeader = alertHeader;
    }

    /**
     * Stores the text as given: no placeholders are filled and the dashboard summary is not
     * rebuilt.
     */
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

}
