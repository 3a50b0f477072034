package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotClients;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotConfig;

/**
 * Stores an OBU's Wi-Fi hotspot: its configuration (one row per OBU, with the OBU's hotspot mode
 * kept in step) and the clients connected to it.
 */
public class ObuHotspotDbWriter extends AbstractDBWriter {

    private static final Uri CONFIG_URI = DelphiObuContent.HotspotConfigContent.CONTENT_URI;
    private static final Uri CLIENTS_URI = DelphiObuContent.HotspotClientsContent.CONTENT_URI;

    @Inject
    public ObuHotspotDbWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * Replaces the OBU's configuration row; a configuration that carries its mode also updates
     * the hotspotMode of the OBU's row, which the dashboard reads.
     */
    public void saveConfig(ObuHotspotConfig config) {
        newDeleteOperation(CONFIG_URI, "obuId = ?", new String[] {config.obuId});
        newInsertOperation(CONFIG_URI, getContentValues(config));
        if (config.obuHotSpotModeInfo != null && config.obuHotSpotModeInfo.hotSpotMode != null) {
            ContentValues mode = new ContentValues();
            mode.put("hotspotMode", config.obuHotSpotModeInfo.hotSpotMode);
            newUpdateOperation(DelphiObuContent.ObuContent.CONTENT_URI, "obuId = ?", new String[] {config.obuId}, mode);
        }
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    /** Replaces the clients stored for the OBU. */
    public void saveClients(String obuId, ObuHotspotClients clients) {
        newDeleteOperation(CLIENTS_URI, "obuId = ?", new String[] {obuId});
        if (clients.clients != null) {
            for (ObuHotspotClients.HotspotClient client : clients.clients) {
                ContentValues cv = new ContentValues();
                cv.put("obuId", obuId);
                cv.put("name", client.hostName);
                cv.put("macAddress", client.macAddress);
                newInsertOperation(CLIENTS_URI, cv);
            }
        }
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    /** The configuration row; "latestPending" is 1 while the OBU has a change still to apply. */
    static ContentValues getContentValues(ObuHotspotConfig config) {
        ContentValues cv = new ContentValues();
        cv.put("obuId", config.obuId);
        cv.put("userId", config.userId);
        if (config.obuHotSpotSSIDInfo != null) {
            cv.put("hotSpotSSIDName", config.obuHotSpotSSIDInfo.hotSpotSSIDName);
            cv.put("hotSpotSSIDBroadcastFlag", String.valueOf(config.obuHotSpotSSIDInfo.hotSpotSSIDBroadcastFlag));
        }
        if (config.obuHotSpotModeInfo != null) {
            cv.put("hotSpotMode", config.obuHotSpotModeInfo.hotSpotMode);
            cv.put("autoShutOffTime", String.valueOf(config.obuHotSpotModeInfo.autoShutOffTime));
            cv.put("forceShutOffTime", String.valueOf(config.obuHotSpotModeInfo.forceShutOffTime));
        }
        cv.put("latestPending", config.latestPending != null ? 1 : 0);
        return cv;
    }
}
