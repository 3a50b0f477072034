package com.jalvono.delphi.obu.data.rest;

/**
 * Adds the credentials of the current session to an outgoing request.
 */
public interface RequestSigner {

    void authorize(Request request);
}
