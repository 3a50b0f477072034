package com.jalvono.delphi.obu.domain.model.settings;

/**
 * One setting of a vehicle alert configuration, as a key and a value (for example "limitValue"
 * "70").
 */
public class VehicleAlertConfigurationSetting {

    public String key;

    public String value;

    public VehicleAlertConfigurationSetting() {
    }

    public VehicleAlertConfigurationSetting(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
