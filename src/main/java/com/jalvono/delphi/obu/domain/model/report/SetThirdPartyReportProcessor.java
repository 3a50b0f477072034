/*
 * Reads the subscription id and the flag from the request bundle and the user from the session,
 * then refuses a request with no id with 400 before any network call. Otherwise it runs one REST
 * call, stores the opt-in only when the call succeeds, and passes the call's status, message and
 * extra back through the callback in every case.
 */
package com.jalvono.delphi.obu.domain.model.report;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.report.ThirdPartyReportDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.report.SetThirdPartyReportRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 63: opts the signed-in user in to or out of one third-party
 * report subscription and, on success, stores the opt-in the cloud keeps.
 */
public class SetThirdPartyReportProcessor implements Processor {

    private final SetThirdPartyReportRestMethodFactory restMethodFactory;
    private final ThirdPartyReportDbWriter dbWriter;
    private final SessionManager sessionManager;

    @Inject
    public SetThirdPartyReportProcessor(SetThirdPartyReportRestMethodFactory restMethodFactory,
                                        ThirdPartyReportDbWriter dbWriter, SessionManager sessionManager) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
        this.sessionManager = sessionManager;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // The user comes from the session, not from the bundle, so a request can only change the
        // signed-in user's opt-in.
        String userId = String.valueOf(sessionManager.getSessionUserId());
        ThirdPartyReportOptIn optIn = new ThirdPartyReportOptIn();
        optIn.subscriptionId = requestData.getString("com.jalvono.delphi.obu.extra.subscriptionId");
        // Bundle.getBoolean gives false when the key is absent, so a request without the flag opts
        // out.
        optIn.subscribed = requestData.getBoolean("com.jalvono.delphi.obu.extra.isSubscribed");
        if (optIn.subscriptionId == null) {
            return callback.send(400, null, null);
        }

        RestMethodResult<ThirdPartyReportOptIn> result = restMethodFactory.create(userId, optIn).execute();
        // Nothing is written on failure, so the stored opt-in stays as it was.
        if (ProcessorResults.isSuccessful(result)) {
            // When the response has no body, the opt-in as sent is stored instead.
            dbWriter.save(userId, result.getResource() != null ? result.getResource() : optIn);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
