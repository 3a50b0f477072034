package com.jalvono.delphi.obu.domain.model.settings;

/**
 * One notification channel of a vehicle alert configuration: its type (for example "email" or
 * "push") and its value (the address, or "true"/"false").
 */
public class VehicleAlertConfigurationNotification {

    public String type;

    public String value;

    public VehicleAlertConfigurationNotification() {
    }

    public VehicleAlertConfigurationNotification(String type, String value) {
        this.type = type;
        this.value = value;
    }
}
