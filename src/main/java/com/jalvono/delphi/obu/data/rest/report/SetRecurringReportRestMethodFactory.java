/*
 * Guice implements this interface; create passes reportInfo and the existing flag by their
 * @Assisted names, and that flag alone later decides between PUT and POST.
 */
package com.jalvono.delphi.obu.data.rest.report;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;

/**
 * Creates SetRecurringReportRestMethod instances (assisted injection).
 */
public interface SetRecurringReportRestMethodFactory {
    SetRecurringReportRestMethod create(@Assisted("reportInfo") ReportInfo reportInfo, @Assisted("existing") boolean existing);
}
