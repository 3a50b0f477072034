/*
 * Takes a vehicle id and a JSON identification from the request bundle and pairs them with the
 * session's user id. It then sends them to the cloud through a rest method built for this one
 * call. A missing vehicle id, or an identification that Gson parses to null, is answered with 400
 * before any network call; malformed JSON makes Gson throw instead. Every path ends in
 * callback.send. Only a successful reply that carries a resource is written locally, so the store
 * holds the server's version of the identification rather than the request's.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.VehicleIdentificationDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.VehicleIdentificationSetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 39: updates the identification (VIN, make, model, nickname,
 * ...) of a vehicle of the signed-in user and, on success, stores what the cloud keeps.
 */
public class VehicleIdentificationSetProcessor implements Processor {

    private final VehicleIdentificationSetRestMethodFactory restMethodFactory;
    private final VehicleIdentificationDbWriter dbWriter;
    private final SessionManager sessionManager;
    /**
     * A Gson instance can be reused across calls, so this one serves every request the processor
     * handles.
     */
    private final Gson gson = new Gson();

    @Inject
    public VehicleIdentificationSetProcessor(VehicleIdentificationSetRestMethodFactory restMethodFactory,
                                             VehicleIdentificationDbWriter dbWriter, SessionManager sessionManager) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
        this.sessionManager = sessionManager;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        // The session id is turned into a string here because the rest method factory and the db
        // writer both take the user id in that form.
        String userId = String.valueOf(sessionManager.getSessionUserId());
        VehicleIdentification identification = gson.fromJson(
                requestData.getString("com.jalvono.delphi.obu.extra.vehicleIdentification"), VehicleIdentification.class);
        if (identification == null || vehicleId == null) {
            return callback.send(400, null, null);
        }

        RestMethodResult<VehicleIdentification> result = restMethodFactory.create(userId, vehicleId, identification).execute();
        // Success is judged by ProcessorResults rather than a fixed 200, and a null resource is
        // skipped so the writer is only ever given a returned identification.
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            dbWriter.update(userId, vehicleId, result.getResource());
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
