/*
 * Reads the user id from the "msid" extra and fetches the third-party report subscriptions once.
 * When the result counts as successful by ProcessorResults and carries a body, its subscriptions
 * are saved for that user through the DB writer. Every outcome is reported with the cloud's status
 * and message, plus the extra built by ProcessorResults.buildExtra. No status is rewritten, unlike
 * the 404 handling in the recurring-report processor.
 */
package com.jalvono.delphi.obu.domain.interactor.report;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.report.ThirdPartyReportDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.report.GetThirdPartyReportRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.report.ThirdPartyReportOptIns;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 62: fetches the third-party report subscriptions offered to
 * a user with the user's opt-ins, and on success stores the opt-ins in place of the stored ones.
 */
public class GetThirdPartyReportProcessor implements Processor {

    private final GetThirdPartyReportRestMethodFactory restMethodFactory;
    private final ThirdPartyReportDbWriter dbWriter;

    @Inject
    public GetThirdPartyReportProcessor(GetThirdPartyReportRestMethodFactory restMethodFactory,
                                        ThirdPartyReportDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // Same "msid" key as the recurring-report processor. The id is used both for the fetch and
        // as the owner of the saved opt-ins.
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.msid");

        RestMethodResult<ThirdPartyReportOptIns> result = restMethodFactory.create(userId).execute();
        // A failure, or a success without a body, leaves the stored opt-ins untouched. The
        // subscriptions list itself is passed on without a null check.
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            dbWriter.saveAll(userId, result.getResource().subscriptions);
        }
        // Reported unchanged whether or not anything was saved.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
