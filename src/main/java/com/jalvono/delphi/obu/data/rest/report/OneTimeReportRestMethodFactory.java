/*
 * Guice implements this interface; create hands reportInfo to the constructor parameter marked
 * @Assisted("reportInfo") and injects the rest from bindings.
 */
package com.jalvono.delphi.obu.data.rest.report;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;

/**
 * Creates OneTimeReportRestMethod instances (assisted injection).
 */
public interface OneTimeReportRestMethodFactory {
    OneTimeReportRestMethod create(@Assisted("reportInfo") ReportInfo reportInfo);
}
