/*
 * Lists the calls a presenter makes to show alert rows, switch between the list and an empty
 * message, and ask to confirm deleting selected ids.
 */
package com.jalvono.delphi.obu.ui.status.alert;

import com.jalvono.delphi.obu.ui.alert.VehicleAlertListItem;

import java.util.ArrayList;
import java.util.List;

public interface VehicleAlertsView {

    void addAlerts(List<VehicleAlertListItem> vehicleAlertListItems);

    void showNoAlertsMessage();

    void showListView();

    void confirmDeleteAlerts(ArrayList<String> selectedAlertIds);
}
