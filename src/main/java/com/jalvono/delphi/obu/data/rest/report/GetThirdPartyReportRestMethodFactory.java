/*
 * Guice generates this factory and passes the userId given to create to the matching
 * @Assisted("userId") parameter.
 */
package com.jalvono.delphi.obu.data.rest.report;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates GetThirdPartyReportRestMethod instances (assisted injection).
 */
public interface GetThirdPartyReportRestMethodFactory {
    GetThirdPartyReportRestMethod create(@Assisted("userId") String userId);
}
