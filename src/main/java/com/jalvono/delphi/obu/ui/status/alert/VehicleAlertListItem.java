/*
 * Flattens a formatted alert into public display fields plus a private alert type, and maps that
 * type to an icon taken from the current theme. Every item starts unchecked, and selection lives
 * in the public isChecked field.
 */
package com.jalvono.delphi.obu.ui.status.alert;

import android.content.Context;
import android.util.TypedValue;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlertFormatted;

public class VehicleAlertListItem {
    public int alertId;
    public int vehicleId;
    public String header;
    public String date;
    public String description;
    public String time;
    public boolean isChecked;
    private AlertType type;

    public VehicleAlertListItem(VehicleAlertFormatted alert) {
        alertId = alert.getAlertId();
        vehicleId = alert.getVehicleId();
        header = alert.getAlertHeader();
        date = alert.getAlertDate();
        // valueOf needs the alert type string to match a constant name exactly, case included; any
        // other string throws IllegalArgumentException, and null throws NullPointerException.
        type = AlertType.valueOf(alert.getAlertType());
        description = alert.getDescription();
        time = alert.getAlertTime();
        this.isChecked = false;
    }

    public int getIconResId(Context context) {
        int resId;
        // Four types share the hardware icon, while MOTION has no case and falls to default,
        // giving -1.
        switch (type) {
            case BATTERYLEVEL:
                resId = getResourceIdForAttribute(context, R.attr.vehicleAlertHardware);
                break;
            case COOLANTTEMP:
                resId = getResourceIdForAttribute(context, R.attr.vehicleAlertHardware);
                break;
            case ENGINELIGHT:
                resId = getResourceIdForAttribute(context, R.attr.vehicleAlertHardware);
                break;
            case FUELLOW:
                resId = getResourceIdForAttribute(context, R.attr.vehicleAlertFuel);
                break;
            case GEOFENCE:
                resId = getResourceIdForAttribute(context, R.attr.vehicleAlertGeofence);
                break;
            case HIGHRPM:
                resId = getResourceIdForAttribute(context, R.attr.vehicleAlertHardware);
                break;
            case SPEED:
                resId = getResourceIdForAttribute(context, R.attr.vehicleAlertSpeed);
                break;
            default:
                resId = -1;
                break;
        }
        return resId;
    }

    // Resolves a theme attribute to the resource it references
    private int getResourceIdForAttribute(Context context, int attributeResId) {
        TypedValue typedvalueattr = new TypedValue();
        // With resolveRefs true, the attribute is followed to its final resource; if the theme
        // lacks it, resourceId stays 0, which is not a positive id.
        context.getTheme().resolveAttribute(attributeResId, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    public enum AlertType {
        BATTERYLEVEL,
        COOLANTTEMP,
        ENGINELIGHT,
        FUELLOW,
        GEOFENCE,
        HIGHRPM,
        MOTION,
        SPEED
    }
}
