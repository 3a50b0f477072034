package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.DTCDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.DTCGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCodes;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 43: fetches the trouble codes of a vehicle from the cloud
 * and, on success, replaces the vehicle's stored codes with them. Also run nested by the DTC scan
 * processor.
 */
public class DTCGetProcessor implements Processor {

    private final DTCGetRestMethodFactory dtcGetRestMethodFactory;
    private final DTCDBWriter dtcDBWriter;

    @Inject
    public DTCGetProcessor(DTCGetRestMethodFactory dtcGetRestMethodFactory, DTCDBWriter dtcDBWriter) {
        this.dtcGetRestMethodFactory = dtcGetRestMethodFactory;
        this.dtcDBWriter = dtcDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // Both ids come as longs.
        long userId = requestData.getLong("com.jalvono.delphi.obu.extra.userId");
        long vehicleId = requestData.getLong("com.jalvono.delphi.obu.extra.vehicleId");

        RestMethodResult<DiagnosticTroubleCodes> result = dtcGetRestMethodFactory
                .create(String.valueOf(userId), String.valueOf(vehicleId)).execute();
        if (result.getStatusCode() == 200 && result.getResource() != null) {
            dtcDBWriter.save(vehicleId, result.getResource(), true);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ServerErrorExtras.of(result));
    }
}
