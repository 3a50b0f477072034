package com.jalvono.delphi.obu.data.db.location;

import com.jalvono.delphi.obu.domain.model.location.Geofence;

/**
 * Stores or deletes one geofence of a vehicle.
 */
public interface GeofenceDbWriter {

    void save(String vid, Geofence geofence, boolean deleteExisting);

    void delete(String vid, String geofenceId);
}
