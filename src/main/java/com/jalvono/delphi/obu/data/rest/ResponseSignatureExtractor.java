package com.jalvono.delphi.obu.data.rest;

/**
 * Reads the session token the server returned with a response.
 */
public interface ResponseSignatureExtractor {

    String extractAuthorization(Response response);
}
