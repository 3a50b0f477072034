/*
 * Fetches one OBU's hotspot clients for the user and OBU ids in the request. The fetched clients
 * are stored under that OBU only when the call succeeds with a body. It returns the callback's
 * Bundle built from the status, message and result extras.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.ObuHotspotDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.ObuHotspotClientsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotClients;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 49: fetches the clients connected to the Wi-Fi hotspot of a
 * user's OBU and, on success, stores them in place of the OBU's stored clients.
 */
public class ObuHotspotClientsGetProcessor implements Processor {

    private final ObuHotspotClientsGetRestMethodFactory restMethodFactory;
    private final ObuHotspotDbWriter dbWriter;

    @Inject
    public ObuHotspotClientsGetProcessor(ObuHotspotClientsGetRestMethodFactory restMethodFactory, ObuHotspotDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        // Neither id is checked here; nulls go on to the REST factory as they are.
        String obuId = requestData.getString("com.jalvono.delphi.obu.extra.obuId");

        RestMethodResult<ObuHotspotClients> result = restMethodFactory.create(userId, obuId).execute();
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            // Clients are stored by OBU id only; the user id serves just the REST call.
            dbWriter.saveClients(obuId, result.getResource());
        }
        // A failed call leaves the stored clients as they were and still reports its status.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
