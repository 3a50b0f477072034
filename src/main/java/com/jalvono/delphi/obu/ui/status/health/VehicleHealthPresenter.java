/*
 * Presenter lifecycle: init with arguments, attach and detach a view, then destroy.
 */
package com.jalvono.delphi.obu.ui.status.health;

import android.os.Bundle;

public interface VehicleHealthPresenter {
	void init(Bundle bundle);

	void attach(VehicleHealthView vehicleHealthView);

	void detach();

	void destroy();
}
