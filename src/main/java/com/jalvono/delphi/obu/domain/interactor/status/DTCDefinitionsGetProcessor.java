/*
 * Fetches the diagnostic trouble code definitions for one user and language over a REST call and,
 * only when the server answers 200, writes the returned definitions to the local database. The
 * status code and message of the call go to the caller's callback whatever the outcome, so
 * failures are reported but nothing is stored.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.DTCDefinitionsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.DTCDefinitionsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.DTCDefinitions;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class DTCDefinitionsGetProcessor implements Processor {

    private DTCDefinitionsGetRestMethodFactory dtcDefinitionsGetRestMethodFactory;

    private DTCDefinitionsDBWriter dtcDefinitionsDBWriter;

    @Inject
    public DTCDefinitionsGetProcessor(DTCDefinitionsGetRestMethodFactory dtcDefinitionsGetRestMethodFactory,
                                      DTCDefinitionsDBWriter dtcDefinitionsDBWriter) {
        this.dtcDefinitionsGetRestMethodFactory = dtcDefinitionsGetRestMethodFactory;
        this.dtcDefinitionsDBWriter = dtcDefinitionsDBWriter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {

        // A missing user id reads as 0 and a missing language code as null, and both are passed to
        // the factory unchanged.
        int userId = requestData.getInt("com.jalvono.delphi.obu.extra.userId");
        String locale = requestData.getString("com.jalvono.delphi.obu.extra.languageCode");

        final RestMethod<DTCDefinitions> dtcGetRestMethod = dtcDefinitionsGetRestMethodFactory.create(userId, locale);

        RestMethodResult<DTCDefinitions> result = dtcGetRestMethod.execute();

        if (result.getStatusCode() == 200) {
            saveDefinitionsToDB(result);
        }
        // No payload is attached to the callback; the definitions themselves are kept only by the
        // database write above.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);

    }
    
    private void saveDefinitionsToDB(RestMethodResult<DTCDefinitions> result) {
    	dtcDefinitionsDBWriter.save(result.getResource());
    }

}
