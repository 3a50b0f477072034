/*
 * What the presenter needs from the screen: a sink for formatted codes and the user's time format.
 */
package com.jalvono.delphi.obu.ui.status.health;

import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;

import java.util.List;

public interface VehicleHealthView {
	void addVehicleHealthItems(List<VehicleHealthFormatted> list);

	String getTimeFormat();
}
