package com.jalvono.delphi.obu.data.db.report;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;

/**
 * Stores the recurring report configuration of a vehicle (report type "RECURRING"), one row per
 * vehicle.
 */
public class ReportConfigurationDbWriter extends AbstractDBWriter {

    public static final String REPORT_TYPE_RECURRING = "RECURRING";

    private static final Uri CONTENT_URI = DelphiObuContent.ReportConfigurationContent.CONTENT_URI;

    @Inject
    public ReportConfigurationDbWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /** Replaces the recurring configuration of the report's vehicle. */
    public void saveRecurring(ReportInfo reportInfo) {
        newDeleteOperation(CONTENT_URI, "reportType = ? AND vehicleId = ?",
                new String[] {REPORT_TYPE_RECURRING, reportInfo.vehicleId});
        ContentValues cv = new ContentValues();
        cv.put("vehicleId", reportInfo.vehicleId);
        cv.put("reportType", REPORT_TYPE_RECURRING);
        cv.put("frequency", reportInfo.frequency);
        cv.put("emailAddress", reportInfo.emailAddress);
        newInsertOperation(CONTENT_URI, cv);
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    /** Removes every stored recurring configuration (the user has none). */
    public void clearRecurring() {
        newDeleteOperation(CONTENT_URI, "reportType = ?", new String[] {REPORT_TYPE_RECURRING});
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }
}
