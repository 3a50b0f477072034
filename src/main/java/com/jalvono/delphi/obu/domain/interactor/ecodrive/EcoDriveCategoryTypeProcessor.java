/*
 * Runs the category-type fetch for a request: it takes the user id from the session, executes the
 * rest method, stores the catalogue through EcoDriveCategoryTypeDbWriter on success, and reports
 * the status and any server error through the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.ecodrive;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveCategoryTypeDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.ecodrive.EcoDriveCategoryTypesGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategoryTypes;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.util.ArrayList;

/**
 * Request processor for worker type 65: fetches the eco-drive category catalogue for the
 * signed-in user and, on success, stores it in place of the stored one.
 */
public class EcoDriveCategoryTypeProcessor implements Processor {

    private final EcoDriveCategoryTypesGetRestMethodFactory restMethodFactory;
    private final EcoDriveCategoryTypeDbWriter dbWriter;
    private final SessionManager sessionManager;

    @Inject
    public EcoDriveCategoryTypeProcessor(EcoDriveCategoryTypesGetRestMethodFactory restMethodFactory,
                                         EcoDriveCategoryTypeDbWriter dbWriter, SessionManager sessionManager) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
        this.sessionManager = sessionManager;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // The user comes from the session, not from requestData; a session user id of 7 gives "7".
        String userId = String.valueOf(sessionManager.getSessionUserId());

        RestMethodResult<EcoDriveCategoryTypes> result = restMethodFactory.create(userId).execute();
        // ProcessorResults.isSuccessful accepts any status from 200 to 299; for example, 204 / 100
        // is 2.
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            EcoDriveCategoryTypes types = result.getResource();
            // A reply without categoryTypes is stored as an empty list, so the writer never
            // receives null.
            if (types.categoryTypes == null) {
                types.categoryTypes = new ArrayList<EcoDriveCategoryTypes.CategoryType>();
            }
            dbWriter.save(types, true);
        }
        // buildExtra gives an empty Bundle on success and adds the server error on failure when
        // the result carries one.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
