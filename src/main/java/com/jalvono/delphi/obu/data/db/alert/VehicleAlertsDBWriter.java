package com.jalvono.delphi.obu.data.db.alert;

import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;

import java.util.List;

/**
 * Stores a vehicle's alerts and reads stored alerts back by row id.
 */
public interface VehicleAlertsDBWriter {

	void save(String vehicleId, List<VehicleAlert> vehicleAlerts, boolean deleteFirst);

	void save(long vehicleId, List<VehicleAlert> vehicleAlerts, boolean deleteFirst);

	VehicleAlerts getVehicleAlerts(List<String> vehicleAlertIds);
}
