package com.jalvono.delphi.obu.domain.interactor.report;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.report.OneTimeReportRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 59: asks the cloud for a one-time report of a vehicle over a
 * period, sent to an e-mail address. A one-time report leaves nothing to store; a request
 * without a vehicle, an address or a valid period (start before end) is refused with 400 before
 * anything is sent.
 */
public class OneTimeReportProcessor implements Processor {

    private final OneTimeReportRestMethodFactory restMethodFactory;
    private final Gson gson = new Gson();

    @Inject
    public OneTimeReportProcessor(OneTimeReportRestMethodFactory restMethodFactory) {
        this.restMethodFactory = restMethodFactory;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        ReportInfo reportInfo = gson.fromJson(requestData.getString("com.jalvono.delphi.obu.extra.reportInfo"), ReportInfo.class);
        if (reportInfo == null || reportInfo.userId == null || reportInfo.vehicleId == null
                || reportInfo.emailAddress == null || reportInfo.startDate >= reportInfo.endDate) {
            return callback.send(400, null, null);
        }
        RestMethodResult<ReportInfo> result = restMethodFactory.create(reportInfo).execute();
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
