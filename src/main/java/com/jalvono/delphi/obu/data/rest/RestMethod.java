package com.jalvono.delphi.obu.data.rest;

/**
 * One call to a REST resource: builds the request, sends it and turns the response into a result.
 */
public interface RestMethod<T extends Resource> {

    RestMethodResult<T> execute();
}
