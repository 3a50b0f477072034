package com.jalvono.delphi.obu.domain.model.core;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * An on-board unit (the device fitted to a vehicle) of the user: its id, its device type and type
 * version, and whether its Wi-Fi hotspot is "ENABLED" or "DISABLED". Also the resource of the
 * requests that add an OBU.
 */
public class Obu implements Resource {

    @SerializedName("obuID")
    public String obuId;

    public String typeId;

    public String typeVersion;

    public String hotspotMode;
}
