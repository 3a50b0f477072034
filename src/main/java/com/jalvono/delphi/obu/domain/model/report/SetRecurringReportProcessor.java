package com.jalvono.delphi.obu.domain.model.report;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.report.ReportConfigurationDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.report.SetRecurringReportRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 60: sends a user's recurring report configuration, replacing
 * the existing one or creating the first, and on success stores what the cloud keeps. A request
 * without a vehicle, an address or a frequency is refused with 400 before anything is sent.
 */
public class SetRecurringReportProcessor implements Processor {

    private final SetRecurringReportRestMethodFactory restMethodFactory;
    private final ReportConfigurationDbWriter dbWriter;
    private final Gson gson = new Gson();

    @Inject
    public SetRecurringReportProcessor(SetRecurringReportRestMethodFactory restMethodFactory,
                                       ReportConfigurationDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        ReportInfo reportInfo = gson.fromJson(requestData.getString("com.jalvono.delphi.obu.extra.reportInfo"), ReportInfo.class);
        boolean existing = requestData.getBoolean("com.jalvono.delphi.obu.extra.isExisting");
        if (reportInfo == null || reportInfo.userId == null || reportInfo.vehicleId == null
                || reportInfo.emailAddress == null || reportInfo.frequency == null) {
            return callback.send(400, null, null);
        }
        RestMethodResult<ReportInfo> result = restMethodFactory.create(reportInfo, existing).execute();
        if (ProcessorResults.isSuccessful(result)) {
            dbWriter.saveRecurring(result.getResource() != null ? result.getResource() : reportInfo);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
