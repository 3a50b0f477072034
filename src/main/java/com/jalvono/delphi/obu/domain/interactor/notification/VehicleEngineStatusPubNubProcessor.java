/*
 * Handles an engine-status push message for one vehicle: the message text is parsed from JSON with
 * Gson into a VehicleEngineStatus and written to the database, and the vehicle's refresh date in
 * SharedPreferences is set to the current time from DateProvider. Null, "null" and unparseable
 * messages stop the path before any write.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleEngineStatusDBWriter;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleRefreshUtil;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Date;

import roboguice.util.Ln;

public class VehicleEngineStatusPubNubProcessor implements PubNubProcessor {

    private final VehicleEngineStatusDBWriter vehicleEngineStatusDBWriter;
    private final SharedPreferences sharedPreferences;
    private final DateProvider dateProvider;

    @Override
    public void process(String vehicleId, Object rawMsg) {
        // The id must be a decimal long, or Long.parseLong throws NumberFormatException; this runs
        // before the null check, so a bad id fails even for an empty message.
        Long vehicleIdLong = Long.parseLong(vehicleId);

        Ln.d("process(vehicleId:%s, rawMsg:%s)", vehicleIdLong, rawMsg != null ? rawMsg.toString() : null);
        // A message whose text is the four letters null counts as absent, just as a real null
        // does.
        if (rawMsg == null || rawMsg.toString().equals("null")) { return; }

        VehicleEngineStatus vehicleEngineStatus = getVehicleEngineStatus(rawMsg);
        // A message that is not engine-status JSON is ignored the same way.
        if (vehicleEngineStatus == null) { return; }
        vehicleEngineStatusDBWriter.save(vehicleIdLong, vehicleEngineStatus, true);

        // Stamped only after the save, so the refresh date never moves for a message that was
        // dropped.
        updateVehicleRefreshDate(vehicleIdLong, dateProvider.get());
    }

    private VehicleEngineStatus getVehicleEngineStatus(Object rawMsg) {
        VehicleEngineStatus vehicleEngineStatus = null;
        try {
            vehicleEngineStatus = new Gson().fromJson(rawMsg.toString(), VehicleEngineStatus.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return vehicleEngineStatus;
    }

    private void updateVehicleRefreshDate(long vehicleId, Date date) {
        VehicleRefreshUtil.setRefreshDate(sharedPreferences, String.valueOf(vehicleId), date);
    }

    @Inject
    VehicleEngineStatusPubNubProcessor(VehicleEngineStatusDBWriter vehicleEngineStatusDBWriter, SharedPreferences sharedPreferences, DateProvider dateProvider) {
        this.vehicleEngineStatusDBWriter = vehicleEngineStatusDBWriter;
        this.sharedPreferences = sharedPreferences;
        this.dateProvider = dateProvider;
    }
}
