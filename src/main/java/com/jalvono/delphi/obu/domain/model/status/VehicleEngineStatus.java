/*
 * Holds one engine and vehicle reading: ignition, odometer, fuel economy in two units, fuel level
 * and prices, battery, coolant, acceleration and mass air flow. Every field is final, and the only
 * constructor sets them all to zero, false or null. toString renders the values as a single
 * labelled line.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.Date;

public class VehicleEngineStatus implements Resource {
    public final float accelerationXYZ;
    public final float batteryPercentage;
    /**
     * Boxed Float, unlike the primitive fields, so it can hold null as well as a number.
     */
    public final Float batteryVoltage;
    public final float coolantTemperature;
    public final int engineRPM;
    public final float fuelCostCADPerL;
    public final float fuelCostUSDPerG;
    /**
     * Boxed Integer, so it can hold null; the constructor starts it at 0.
     */
    public final Integer fuelLevel;
    public final boolean ignitionStateON;
    /**
     * Null by default, and toString then prints the word "null" for it.
     */
    public final Date lastFillupDate;
    public final int massAirFlow;
    public final float mileageLPer100KM;
    public final float mileageMPG;
    public final double odometer;

    /**
     * Sets every number to zero, ignition to off and the fill-up date to null, so an empty status
     * has defined values.
     */
    public VehicleEngineStatus() {
        this.accelerationXYZ = 0.0f;
        this.batteryPercentage = 0.0f;
        this.batteryVoltage = 0f;
        this.coolantTemperature = 0.0f;
        this.engineRPM = 0;
        this.fuelCostCADPerL = 0.0f;
        this.fuelCostUSDPerG = 0.0f;
        this.fuelLevel = 0;
        this.ignitionStateON = false;
        this.lastFillupDate = null;
        this.massAirFlow = 0;
        this.mileageLPer100KM = 0.0f;
        this.mileageMPG = 0.0f;
        this.odometer = 0.00;
    }

    @Override
    public String toString() {
        String divider = " | ";
        StringBuilder builder = new StringBuilder();
        builder.append("\nVehicleEngineStatus");
        builder.append(divider);
        builder.append("ignitionStateOn: ");
        builder.append(this.ignitionStateON);
        builder.append(divider);
        builder.append("odometer: ");
        builder.append(this.odometer);
        builder.append(" mi");
        builder.append(divider);
        builder.append("mileage:");
        builder.append(this.mileageLPer100KM);
        builder.append("l/100km: ");
        builder.append(this.mileageMPG);
        builder.append("mpg");
        builder.append(divider);
        builder.append("RPM: ");
        builder.append(this.engineRPM);
        builder.append(divider);
        builder.append("fuel: ");
        builder.append(this.fuelLevel);
        builder.append(this.fuelCostCADPerL);
        builder.append(" CA (per L), ");
        builder.append(this.fuelCostUSDPerG);
        builder.append(" US (per G)");
        builder.append(divider);
        builder.append("last fill date: ");
        builder.append(this.lastFillupDate);
        builder.append(divider);
        builder.append("accel: ");
        builder.append(this.accelerationXYZ);
        builder.append(divider);
        // Prints the percentage as stored, then a percent sign, then the voltage in volts. A null
        // voltage prints as "null V".
        builder.append("batt: ");
        builder.append(this.batteryPercentage);
        builder.append("%, ");
        builder.append(this.batteryVoltage);
        builder.append(" V");
        builder.append(divider);
        builder.append("coolant: ");
        builder.append(this.coolantTemperature);
        builder.append(" C / F, ");
        builder.append(divider);
        builder.append("mass air flow: ");
        builder.append(this.massAirFlow);
        return builder.toString();
    }
}
