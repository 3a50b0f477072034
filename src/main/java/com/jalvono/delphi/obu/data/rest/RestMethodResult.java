package com.jalvono.delphi.obu.data.rest;

/**
 * The outcome of a rest method: the HTTP status code (or a value of 0 or below when no response was
 * received), a status message and the parsed resource, if any.
 */
public class RestMethodResult<T extends Resource> {

    private final int statusCode;
    private final String statusMsg;
    private final T resource;

    public RestMethodResult(int statusCode, String statusMsg, T resource) {
        this.statusCode = statusCode;
        this.statusMsg = statusMsg;
        this.resource = resource;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public T getResource() {
        return resource;
    }
}
