package com.jalvono.delphi.obu.domain.model.settings;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * The clients connected to the Wi-Fi hotspot of one OBU.
 */
public class ObuHotspotClients implements Resource {

    public String obuId;

    public List<HotspotClient> clients;

    /** One connected client: its MAC address, host name and IP address. */
    public static class HotspotClient {

        public String macAddress;

        public String hostName;

        public String ipAddress;
    }
}
