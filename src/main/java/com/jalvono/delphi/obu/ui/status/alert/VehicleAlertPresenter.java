package com.jalvono.delphi.obu.ui.status.alert;

import android.os.Bundle;

/**
 * init runs once before attach. attach and detach bracket the time a view may receive updates;
 * destroy ends the updates.
 */
public interface VehicleAlertPresenter {

    void init(Bundle bundle);

    void onAlertClicked(int alertId);

    void onClearClicked();

    void attach(VehicleAlertsView vehicleAlertsView);

    void detach();

    void destroy();
}
