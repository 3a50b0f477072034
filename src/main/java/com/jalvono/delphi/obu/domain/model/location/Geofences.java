package com.jalvono.delphi.obu.domain.model.location;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * The geofences of one vehicle, as the cloud lists them.
 */
public class Geofences implements Resource {

    @SerializedName("geofences")
    public List<Geofence> list;
}
