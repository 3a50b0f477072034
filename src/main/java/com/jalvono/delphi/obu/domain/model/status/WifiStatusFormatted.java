package com.jalvono.delphi.obu.domain.model.status;

/**
 * The Wi-Fi hotspot state of a vehicle's OBU as the dashboard page reads it.
 */
public class WifiStatusFormatted {

    private boolean wifiHotspotEnabled;

    public WifiStatusFormatted() {
    }

    public boolean isWifiHotspotEnabled() {
        return wifiHotspotEnabled;
    }

    public void setWifiHotspotEnabled(boolean wifiHotspotEnabled) {
        this.wifiHotspotEnabled = wifiHotspotEnabled;
    }
}
