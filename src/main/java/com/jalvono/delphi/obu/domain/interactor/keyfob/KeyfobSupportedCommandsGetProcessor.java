package com.jalvono.delphi.obu.domain.interactor.keyfob;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobSupportedCommandsDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.keyfob.KeyfobSupportedCommandsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobCommand;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobSupportedCommandsDetail;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.util.ArrayList;

/**
 * Request processor for worker type 21: fetches the keyfob commands the OBU of a user's vehicle
 * supports and, on success, stores them in place of every command stored for that OBU.
 */
public class KeyfobSupportedCommandsGetProcessor implements Processor {

    private final KeyfobSupportedCommandsGetRestMethodFactory restMethodFactory;
    private final KeyfobSupportedCommandsDbWriter dbWriter;

    @Inject
    public KeyfobSupportedCommandsGetProcessor(KeyfobSupportedCommandsGetRestMethodFactory restMethodFactory,
                                               KeyfobSupportedCommandsDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        String obuId = requestData.getString("com.jalvono.delphi.obu.extra.obuId");

        RestMethodResult<KeyfobSupportedCommandsDetail> result = restMethodFactory.create(userId, vehicleId, obuId).execute();

        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            KeyfobSupportedCommandsDetail detail = result.getResource();
            // The rows are keyed by the ids of the request, whatever the answer names.
            detail.userId = userId;
            detail.vehicleId = vehicleId;
            detail.obuId = obuId;
            if (detail.keyfobCommands == null) {
                detail.keyfobCommands = new ArrayList<KeyfobCommand>();
            }
            // An OBU moved to another vehicle leaves no commands of its old vehicle behind.
            dbWriter.deleteAll(obuId);
            dbWriter.save(detail, false);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
