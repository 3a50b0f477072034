/*
 * Fetches the hotspot configuration of one OBU for the user and OBU ids in the request. It stamps
 * the returned configuration with those ids and stores it when the call succeeds with a body.
 * Status, message and result extras always go to the callback, whose Bundle is returned.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.ObuHotspotDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.ObuHotspotConfigGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotConfig;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 47: fetches the Wi-Fi hotspot configuration of a user's OBU
 * and, on success, stores it (the OBU's hotspot mode included).
 */
public class ObuHotspotConfigGetProcessor implements Processor {

    private final ObuHotspotConfigGetRestMethodFactory restMethodFactory;
    private final ObuHotspotDbWriter dbWriter;

    @Inject
    public ObuHotspotConfigGetProcessor(ObuHotspotConfigGetRestMethodFactory restMethodFactory, ObuHotspotDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        // Neither id is validated; nulls reach the REST factory as they are.
        String obuId = requestData.getString("com.jalvono.delphi.obu.extra.obuId");

        RestMethodResult<ObuHotspotConfig> result = restMethodFactory.create(userId, obuId).execute();
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            ObuHotspotConfig config = result.getResource();
            // The response is changed in place before saving, so saveConfig receives this
            // request's ids whatever the cloud body held in these fields.
            config.obuId = obuId;
            config.userId = userId;
            dbWriter.saveConfig(config);
        }
        // This is sent on failure too, and the stored configuration is then left untouched.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
