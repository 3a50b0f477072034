package com.jalvono.delphi.obu.data.db.location;

import com.jalvono.delphi.obu.domain.model.location.Geofences;

/**
 * Stores a vehicle's whole geofence list.
 */
public interface GeofencesDbWriter {

    void save(String vid, Geofences geofences, boolean deleteExisting);
}
