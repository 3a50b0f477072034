/*
 * Adds standard headers to requests and wraps single values as header value lists.
 */
package com.jalvono.delphi.obu.data.rest;

import java.util.List;

public interface HeaderConfigurator {
    void addDefaultHeaders(Request request);

    List<String> createHeaderValue(String value);

}
