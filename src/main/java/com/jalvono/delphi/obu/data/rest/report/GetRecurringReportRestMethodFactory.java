/*
 * Guice assisted-injection factory; callers give only the user id, and the injector supplies the
 * rest.
 */
package com.jalvono.delphi.obu.data.rest.report;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates GetRecurringReportRestMethod instances (assisted injection).
 */
public interface GetRecurringReportRestMethodFactory {
    GetRecurringReportRestMethod create(@Assisted("userId") String userId);
}
