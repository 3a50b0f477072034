/*
 * Turns raw engine readings into display strings. Unit text comes from Android string resources,
 * prices get at most two decimals, mileage is rounded to whole numbers and the fill-up date is
 * shown as month and day. The long constructor runs one setter per field, so each setter is the
 * single place where that field's formatting happens. Acceleration, mass air flow and odometer
 * stay numeric, while ignition and the two data-mask flags are stored as the strings "true" or
 * "false".
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.content.Context;

import com.jalvono.delphi.obu.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VehicleEngineStatusFormatted {

    private float accelerationXYZ;
    private String batteryCondition;
    private String batteryPercentage;
    private String batteryVoltage;
    private String coolantTemperature;
    private String engineRPM;
    private String fuelCostCADPerL;
    private String fuelCostUSDPerG;
    private String fuelLevel;
    private String ignitionStateON;
    private String lastFillupDate;
    private int massAirFlow;
    private String mileageLPer100KM;
    private String mileageMPG;
    private double odometerMiles;
    private String fuelDataMaskEnabled;
    private String batteryDataMaskEnabled;


    /**
     * Leaves every field at its Java default: strings are null and numbers are zero.
     */
    public VehicleEngineStatusFormatted() {
    }

    /**
     * context must be non-null because several setters read string resources from it, and
     * lastFillUpDate must be non-null for the date formatter. batteryCondition is not derived from
     * any argument and ends as an empty string.
     */
    public VehicleEngineStatusFormatted(Context context, float accelerationXYZ, float batteryPercent, String batteryVolt, float coolantTemperature, int engineRPM,
                                        float fuelCostCADPerL, float fuelCostUSDPerG, String fuelLevel, boolean ignitionStateON, Date lastFillUpDate, int massAirFlow, float mileageLPer100KM,
                                        float mileageMPG, double odometerMiles, boolean batteryVoltageDataMaskStatus, boolean fuelTankLevelDataMaskStatus) {

        setAccelerationXYZ(accelerationXYZ);
        // Scales the fraction to a percent before storing it as text, so 0.5f becomes "50.0".
        setBatteryPercentage(String.valueOf(batteryPercent * 100));
        setBatteryVoltage(batteryVolt);
        setCoolantTemperature(context, coolantTemperature);
        setEngineRPM(context, engineRPM);
        setFuelCostCADPerL(context, fuelCostCADPerL);
        setFuelCostUSDPerG(context, fuelCostUSDPerG);
        setFuelLevel(fuelLevel);
        setIgnitionStateON(ignitionStateON);
        setLastFillupDate(lastFillUpDate);
        setMassAirFlow(massAirFlow);
        setMileageLPer100KM(context, mileageLPer100KM);
        setMileageMPG(context, mileageMPG);
        setOdometerMiles(odometerMiles);
        setFuelDataMaskEnabled(fuelTankLevelDataMaskStatus);
        setBatteryDataMaskEnabled(batteryVoltageDataMaskStatus);
        this.batteryCondition = "";
    }


    public void setAccelerationXYZ(float accelerationXYZ) {
        this.accelerationXYZ = accelerationXYZ;
    }

    public void setBatteryPercentage(String batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public void setBatteryVoltage(String batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setCoolantTemperature(Context context, float coolantTemperature) {
        // Stores the plain float text with no unit, so 90.5f becomes "90.5".
        this.coolantTemperature = String.valueOf(coolantTemperature);
    }

    public void setEngineRPM(Context context, int engineRPM) {
        String strEngineRPM = context.getString(R.string.obu__unit_rpm);
        // Appends the rpm unit resource directly after the number, with no space between them.
        this.engineRPM = String.valueOf(engineRPM) + strEngineRPM;
    }

    public void setFuelCostCADPerL(Context context, float fuelCostCADPerL) {
        // The pattern allows at most two fraction digits, drops trailing zeros and uses no
        // grouping. So 1.5f gives "1.5", 1.0f gives "1", and 1.239f rounds to "1.24".
        DecimalFormat df = new DecimalFormat("####.##");
        String strCurrency = context.getString(R.string.obu__unit_dollars);
        String strPerL = context.getString(R.string.obu__unit_perLitre);
        // The result is the currency text, then the formatted number, then the per-litre text.
        this.fuelCostCADPerL = strCurrency + df.format(fuelCostCADPerL) + strPerL;
    }

    public void setFuelCostUSDPerG(Context context, float fuelCostUSDPerG) {
        // Uses the same two-decimal pattern as the per-litre price but appends the per-gallon unit
        // instead.
        DecimalFormat df = new DecimalFormat("####.##");

        String strCurrency = context.getString(R.string.obu__unit_dollars);
        String strPerG = context.getString(R.string.obu__unit_perGallon);

        this.fuelCostUSDPerG = strCurrency + df.format(fuelCostUSDPerG) + strPerG;
    }

    public void setFuelLevel(String fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public void setIgnitionStateON(boolean ignitionStateON) {
        if (ignitionStateON) {
            this.ignitionStateON = "true";
        } else {
            this.ignitionStateON = "false";
        }
    }

    public void setLastFillupDate(Date lastFillupDate) {
        // Five M letters give the full month name in the device's default locale, so March 5
        // prints as "March 5" in English. A new formatter is created on every call.
        SimpleDateFormat lastFillFormat = new SimpleDateFormat("MMMMM d", Locale.getDefault());
        this.lastFillupDate = lastFillFormat.format(lastFillupDate);
    }

    public void setMassAirFlow(int massAirFlow) {
        this.massAirFlow = massAirFlow;
    }

    public void setMileageLPer100KM(Context context, float mileageLPer100KM) {
        String strLPerKm = context.getString(R.string.obu__unit_litresPer100Km);
        // Math.round rounds half up to a whole number, which is followed by a space and the unit.
        // For example, 7.5f gives "8" and then the litres-per-100-km text.
        this.mileageLPer100KM = String.valueOf(Math.round(mileageLPer100KM)) + " " + strLPerKm;
    }

    public void setMileageMPG(Context context, float mileageMPG) {
        String strMPG = context.getString(R.string.obu__unit_milesPerGallon);
        // Rounded the same way, so 31.4f gives "31", a space and the miles-per-gallon text.
        this.mileageMPG = String.valueOf(Math.round(mileageMPG)) + " " + strMPG;
    }

    public void setOdometerMiles(double odometerMiles) {
        this.odometerMiles = odometerMiles;
    }

    public void setFuelDataMaskEnabled(boolean enableStatus) {
        // Stores the flag in string form, "true" or "false", the same way as the ignition state.
        if (enableStatus == true) {
            fuelDataMaskEnabled = Boolean.toString(true);
        } else {
            fuelDataMaskEnabled = Boolean.toString(false);
        }
    }

    public void setBatteryDataMaskEnabled(boolean enableStatus) {
        // Uses the same string form as the fuel mask flag.
        if (enableStatus == true) {
            batteryDataMaskEnabled = Boolean.toString(true);
        } else {
            batteryDataMaskEnabled = Boolean.toString(false);
        }
    }

}
