package com.jalvono.delphi.obu.domain.model.settings;

/**
 * The OBU fitted to a vehicle as the dashboard shows it: its ids and type, whether it is a
 * premium unit (one with a Wi-Fi hotspot) and its hotspot mode ("ENABLED" or "DISABLED").
 */
public class ObuVehicleInfo {

    public String obuId;

    public String vehicleId;

    public String typeId;

    public String typeVersion;

    public boolean premiumVdd;

    public String hotspotMode;

    public ObuVehicleInfo() {
    }

    public ObuVehicleInfo(String obuId, String vehicleId, String typeId, String typeVersion, boolean premiumVdd,
                          String hotspotMode) {
        this.obuId = obuId;
        this.vehicleId = vehicleId;
        this.typeId = typeId;
        this.typeVersion = typeVersion;
        this.premiumVdd = premiumVdd;
        this.hotspotMode = hotspotMode;
    }

    public boolean isPremiumVdd() {
        return premiumVdd;
    }

    /** The hotspot mode; "DISABLED" when none is known. */
    public String getHotspotMode() {
        return hotspotMode != null ? hotspotMode : "DISABLED";
    }
}
