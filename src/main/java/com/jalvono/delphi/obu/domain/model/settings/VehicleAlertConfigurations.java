package com.jalvono.delphi.obu.domain.model.settings;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * The alert configurations of one vehicle.
 */
public class VehicleAlertConfigurations implements Resource {

    public List<VehicleAlertConfiguration> vehicleAlertConfigurationList;
}
