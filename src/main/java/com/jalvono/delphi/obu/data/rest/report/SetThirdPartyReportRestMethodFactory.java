/*
 * Guice implements this factory; the userId and optIn given to create reach the constructor
 * parameters with the same @Assisted names, and the remaining dependencies are injected.
 */
package com.jalvono.delphi.obu.data.rest.report;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.report.ThirdPartyReportOptIn;

/**
 * Creates SetThirdPartyReportRestMethod instances (assisted injection).
 */
public interface SetThirdPartyReportRestMethodFactory {
    SetThirdPartyReportRestMethod create(@Assisted("userId") String userId, @Assisted("optIn") ThirdPartyReportOptIn optIn);
}
