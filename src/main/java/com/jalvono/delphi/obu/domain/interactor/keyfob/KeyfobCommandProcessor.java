package com.jalvono.delphi.obu.domain.interactor.keyfob;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobCommandDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.keyfob.KeyfobCommandRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobCommandResult;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 6: sends a keyfob command over the network (the cloud has
 * the OBU carry it out). The stored command status is pending (1) while the command is under way
 * and finished (0, with the request's status code as result code) afterwards, which the keyfob
 * screen's progress dialog follows.
 */
public class KeyfobCommandProcessor implements Processor {

    /** Stored status of a command under way. */
    static final int STATUS_PENDING = 1;
    /** Stored status of a finished command; its result code tells how it ended. */
    static final int STATUS_FINISHED = 0;

    private final KeyfobCommandRestMethodFactory restMethodFactory;
    private final KeyfobCommandDbWriter dbWriter;
    private final Gson gson = new Gson();

    @Inject
    public KeyfobCommandProcessor(KeyfobCommandRestMethodFactory restMethodFactory, KeyfobCommandDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        String obuId = requestData.getString("com.jalvono.delphi.obu.extra.obuId");
        KeylessRideCommand command = gson.fromJson(requestData.getString("com.jalvono.delphi.obu.extra.keyfobCommand"),
                KeylessRideCommand.class);
        // A command the vehicle does not support reaches here as none: nothing is sent.
        if (command == null) {
            return callback.send(-1, null, null);
        }

        dbWriter.save(userId, vehicleId, obuId, command, STATUS_PENDING, 0, true);
        RestMethodResult<KeyfobCommandResult> result = restMethodFactory.create(userId, vehicleId, obuId, command).execute();
        dbWriter.save(userId, vehicleId, obuId, command, STATUS_FINISHED, result.getStatusCode(), true);

        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
