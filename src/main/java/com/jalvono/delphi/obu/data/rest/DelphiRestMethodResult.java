/*
 * Extends the base REST result with the ServerError parsed from response headers, kept alongside
 * the status code, message and resource.
 */
package com.jalvono.delphi.obu.data.rest;

public class DelphiRestMethodResult<T extends Resource> extends RestMethodResult<T> {

    private ServerError serverError;

    public DelphiRestMethodResult(int statusCode, String statusMsg, T resource, ServerError serverError) {
        super(statusCode, statusMsg, resource);
        this.serverError = serverError;
    }

    public ServerError getServerError() {
        return serverError;
    }

}
