/*
 * Static helpers that change alert configurations in place, replacing null settings and
 * notification lists with empty ones and returning the argument so that calls can be chained.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationNotification;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationSetting;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurations;

import java.util.ArrayList;

/**
 * Gives each alert configuration an empty settings and notifications list where the cloud sent
 * none, as VehicleAlertConfigurationDBWriter stores the notifications only beside a settings list.
 */
final class VehicleAlertConfigurationLists {

    /**
     * Private, so the helper class is never instantiated.
     */
    private VehicleAlertConfigurationLists() {
    }

    static VehicleAlertConfigurations complete(VehicleAlertConfigurations configurations) {
        // The list must be non-null, since iterating a null list throws NullPointerException; this
        // is why the get processor fills it first.
        for (VehicleAlertConfiguration configuration : configurations.vehicleAlertConfigurationList) {
            complete(configuration);
        }
        return configurations;
    }

    static VehicleAlertConfiguration complete(VehicleAlertConfiguration configuration) {
        // Existing lists, empty or not, are kept unchanged; only nulls are replaced.
        if (configuration.vehicleAlertConfigurationSettingList == null) {
            configuration.vehicleAlertConfigurationSettingList = new ArrayList<VehicleAlertConfigurationSetting>();
        }
        if (configuration.vehicleAlertConfigurationNotificationList == null) {
            configuration.vehicleAlertConfigurationNotificationList = new ArrayList<VehicleAlertConfigurationNotification>();
        }
        return configuration;
    }
}
