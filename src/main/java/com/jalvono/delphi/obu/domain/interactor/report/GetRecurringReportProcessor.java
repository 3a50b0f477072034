/*
 * Reads the user id from the "msid" extra and fetches that user's recurring report configuration
 * once. A 404 clears the stored configuration and is turned into a 200 with an empty message and
 * no extra. A success that carries a report clears the stored configuration and then saves the new
 * one. Any other answer leaves the stored configuration as it is and returns the cloud's status
 * with the extra from ProcessorResults.buildExtra.
 */
package com.jalvono.delphi.obu.domain.interactor.report;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.report.ReportConfigurationDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.report.GetRecurringReportRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

/**
 * Request processor for worker type 61: fetches a user's recurring report configuration and
 * stores it; when the cloud has none (404) the stored one is removed and the request still
 * succeeds.
 */
public class GetRecurringReportProcessor implements Processor {

    private final GetRecurringReportRestMethodFactory restMethodFactory;
    private final ReportConfigurationDbWriter dbWriter;

    @Inject
    public GetRecurringReportProcessor(GetRecurringReportRestMethodFactory restMethodFactory,
                                       ReportConfigurationDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // The user id travels under the "msid" key here, not the "userId" key the login processors
        // use.
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.msid");

        RestMethodResult<ReportInfo> result = restMethodFactory.create(userId).execute();
        // Checked before the success test, so "no report configured" never reaches the caller as
        // an error.
        if (result.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            dbWriter.clearRecurring();
            return callback.send(HttpURLConnection.HTTP_OK, "", null);
        }
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            // Clearing first makes the save a replacement, not an addition to whatever was stored.
            dbWriter.clearRecurring();
            dbWriter.saveRecurring(result.getResource());
        }
        // On failure, the stored configuration stays as it was and the cloud's status passes
        // through unchanged.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
