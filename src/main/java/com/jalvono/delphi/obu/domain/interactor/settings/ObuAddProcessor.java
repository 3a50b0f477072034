/*
 * Turns a request carrying a user id and an OBU as JSON into one cloud call, stores the OBU the
 * cloud returns only when the call succeeds with a body, and returns the callback's Bundle built
 * from the status, message and result extras.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.ObuDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.ObuAddRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 31: adds an OBU to the user's account and, on success, stores
 * the OBU the cloud registered.
 */
public class ObuAddProcessor implements Processor {

    private final ObuAddRestMethodFactory restMethodFactory;
    private final ObuDbWriter dbWriter;
    /**
     * Used only to parse the OBU extra.
     */
    private final Gson gson = new Gson();

    @Inject
    public ObuAddProcessor(ObuAddRestMethodFactory restMethodFactory, ObuDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        Obu obu = gson.fromJson(requestData.getString("com.jalvono.delphi.obu.extra.obu"), Obu.class);
        // Gson yields null when the extra is absent, so a request with no OBU is answered with
        // 400, no message and no extra, before any network call.
        if (obu == null) {
            return callback.send(400, null, null);
        }

        RestMethodResult<Obu> result = restMethodFactory.create(userId, obu).execute();
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            // The cloud's response is stored, not the request's OBU, and it is stored under the
            // requested user id.
            dbWriter.save(userId, result.getResource());
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
