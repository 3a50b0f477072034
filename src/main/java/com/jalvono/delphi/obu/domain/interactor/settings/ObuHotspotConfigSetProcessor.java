package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.ObuHotspotDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.ObuHotspotConfigSetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotConfig;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 50: sends one part of the Wi-Fi hotspot configuration of a
 * user's OBU (the request type picks the mode, the network key or the SSID; see
 * ObuHotspotConfig(Bundle)) and, on success, stores the configuration the cloud keeps. A new
 * network key whose confirmation differs is refused with 400 before anything is sent.
 */
public class ObuHotspotConfigSetProcessor implements Processor {

    private final ObuHotspotConfigSetRestMethodFactory restMethodFactory;
    private final ObuHotspotDbWriter dbWriter;

    @Inject
    public ObuHotspotConfigSetProcessor(ObuHotspotConfigSetRestMethodFactory restMethodFactory, ObuHotspotDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        ObuHotspotConfig config = new ObuHotspotConfig(requestData);
        if (config.obuId == null || (config.obuHotSpotModeInfo == null && config.obuHotSpotNetworkKey == null
                && config.obuHotSpotSSIDInfo == null)) {
            return callback.send(400, null, null);
        }
        ObuHotspotConfig.ObuHotSpotNetworkKey key = config.obuHotSpotNetworkKey;
        if (key != null && (key.password == null || !key.password.equals(key.confirmPassword))) {
            return callback.send(400, null, null);
        }

        RestMethodResult<ObuHotspotConfig> result = restMethodFactory.create(config).execute();
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            ObuHotspotConfig kept = result.getResource();
            kept.obuId = config.obuId;
            kept.userId = config.userId;
            dbWriter.saveConfig(kept);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
