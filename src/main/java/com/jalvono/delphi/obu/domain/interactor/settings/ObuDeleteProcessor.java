/*
 * Deletes one OBU for the session's user. The OBU id comes from the request and the user id from
 * SessionManager. After the cloud call, the local OBU row and the OBU's keyfob supported commands
 * are removed when the call succeeds or returns 404, so local state follows the cloud even when
 * the cloud had already lost the OBU. Status, message and extras reach the callback in every case
 * after the id check.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobSupportedCommandsDbWriter;
import com.jalvono.delphi.obu.data.db.settings.ObuDbWriter;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.ObuDeleteRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

/**
 * Request processor for worker type 32: removes an OBU from the signed-in user's account. On
 * success, or when the cloud no longer has it (404), the stored OBU goes with its hotspot rows
 * and the keyfob commands it supported.
 */
public class ObuDeleteProcessor implements Processor {

    private final ObuDeleteRestMethodFactory restMethodFactory;
    private final ObuDbWriter obuDbWriter;
    private final KeyfobSupportedCommandsDbWriter keyfobSupportedCommandsDbWriter;
    private final SessionManager sessionManager;

    @Inject
    public ObuDeleteProcessor(ObuDeleteRestMethodFactory restMethodFactory, ObuDbWriter obuDbWriter,
                              KeyfobSupportedCommandsDbWriter keyfobSupportedCommandsDbWriter, SessionManager sessionManager) {
        this.restMethodFactory = restMethodFactory;
        this.obuDbWriter = obuDbWriter;
        this.keyfobSupportedCommandsDbWriter = keyfobSupportedCommandsDbWriter;
        this.sessionManager = sessionManager;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String obuId = requestData.getString("com.jalvono.delphi.obu.extra.obuId");
        // The user id comes from the session rather than the request, and is turned into a String
        // for both the REST call and the local delete.
        String userId = String.valueOf(sessionManager.getSessionUserId());
        // A missing OBU id gives 400 with no message or extra, and nothing is sent or deleted.
        if (obuId == null) {
            return callback.send(400, null, null);
        }

        RestMethodResult<EmptyResource> result = restMethodFactory.create(userId, obuId).execute();
        // On any other failure the local OBU row and keyfob commands are kept.
        if (ProcessorResults.isSuccessful(result) || result.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            obuDbWriter.delete(userId, obuId);
            // Keyfob commands are removed by OBU id alone; the user id plays no part here.
            keyfobSupportedCommandsDbWriter.deleteAll(obuId);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
