/*
 * Immutable value holder: all eleven fields are final and set once by the constructor, and equals,
 * hashCode and toString are derived from them. Equality compares every field, using null-safe
 * checks through same for the strings. hashCode folds the same eleven values, so equal vehicles
 * hash alike.
 */
package com.jalvono.delphi.obu.domain.model.core;

/**
 * A vehicle of the signed-in user as the screens show it: its identification, the OBU connected
 * to it and whether it is the current and a visible vehicle. Two vehicles are equal when all
 * their values are.
 */
public class Vehicle {

    public final String model;
    public final String year;
    public final String vin;
    public final String nickname;
    public final String description;
    public final String friendlyName;
    public final String vehicleId;
    public final String connectedObuId;
    public final boolean isConnected;
    public final boolean isCurrentVehicle;
    public final boolean isVisible;

    public Vehicle(String model, String year, String vin, String nickname, String description, String friendlyName,
                   String vehicleId, String connectedObuId, boolean isConnected, boolean isCurrentVehicle, boolean isVisible) {
        this.model = model;
        this.year = year;
        this.vin = vin;
        this.nickname = nickname;
        this.description = description;
        this.friendlyName = friendlyName;
        this.vehicleId = vehicleId;
        this.connectedObuId = connectedObuId;
        this.isConnected = isConnected;
        this.isCurrentVehicle = isCurrentVehicle;
        this.isVisible = isVisible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof Vehicle)) {
            return false;
        }
        Vehicle other = (Vehicle) o;
        return isConnected == other.isConnected && isCurrentVehicle == other.isCurrentVehicle
                && isVisible == other.isVisible && same(model, other.model) && same(year, other.year)
                && same(vin, other.vin) && same(nickname, other.nickname) && same(description, other.description)
                && same(friendlyName, other.friendlyName) && same(vehicleId, other.vehicleId)
                && same(connectedObuId, other.connectedObuId);
    }

    @Override
    public int hashCode() {
        int result = 17;
        // The booleans are autoboxed into the array, so each one adds Boolean.hashCode (1231 for
        // true, 1237 for false), while a null string adds 0. Each step multiplies the running
        // value by 31, starting from 17, so the order of the values matters and int overflow
        // simply wraps.
        for (Object value : new Object[] {model, year, vin, nickname, description, friendlyName, vehicleId,
                connectedObuId, isConnected, isCurrentVehicle, isVisible}) {
            result = 31 * result + (value == null ? 0 : value.hashCode());
        }
        return result;
    }

    @Override
    public String toString() {
        // Only the id, year, model and nickname are printed, so two unequal vehicles can print the
        // same text.
        return "Vehicle[" + vehicleId + " " + year + " " + model + " \"" + nickname + "\"]";
    }

    /**
     * Two nulls count as equal; a null against a non-null counts as unequal.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
