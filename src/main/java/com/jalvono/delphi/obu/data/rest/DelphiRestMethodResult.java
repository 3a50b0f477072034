package com.jalvono.delphi.obu.data.rest;

/**
 * A RestMethodResult that also carries the ServerError parsed from the response headers.
 */
public class DelphiRestMethodResult<T extends Resource> extends RestMethodResult<T> {

    private ServerError extra;

    public DelphiRestMethodResult(int statusCode, String statusMsg, T resource, ServerError extra) {
        super(statusCode, statusMsg, resource);
        this.extra = extra;
    }

    public ServerError getExtra() {
        return extra;
    }

}
