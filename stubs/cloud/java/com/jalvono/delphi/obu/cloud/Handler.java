package com.jalvono.delphi.obu.cloud;

/**
 * Cloud stand-in (test code, not part of the app): answers one route of the stand-in server.
 * A handler reads the request through {@link Call}, works on the {@link Store} and returns a
 * {@link Reply}. It may also throw {@link Reply#abort()} to stop with an error reply.
 */
public interface Handler {

    Reply handle(Call call) throws Exception;
}
