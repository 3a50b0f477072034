package com.jalvono.delphi.obu.domain.model.report;

import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * A vehicle report request of a user: the vehicle, the e-mail address it goes to and either a
 * period (a one-time report, from startDate to endDate in epoch milliseconds) or a frequency (a
 * recurring report: "DAILY", "WEEKLY" or "MONTHLY"). The server gives each a reportId.
 */
public class ReportInfo implements Resource {

    public String reportId;

    public String userId;

    public String vehicleId;

    public String emailAddress;

    public long startDate;

    public long endDate;

    public String frequency;

    public ReportInfo() {
    }
}
