package com.jalvono.delphi.obu.domain.model.settings;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * The configuration of one alert type for a vehicle: the alert type id, whether it is enabled,
 * the server's table id, its settings and its notification channels.
 */
public class VehicleAlertConfiguration implements Resource {

    /** the alert type id */
    public String id;

    public boolean enabled;

    public int tableId;

    public List<VehicleAlertConfigurationSetting> vehicleAlertConfigurationSettingList;

    public List<VehicleAlertConfigurationNotification> vehicleAlertConfigurationNotificationList;
}
