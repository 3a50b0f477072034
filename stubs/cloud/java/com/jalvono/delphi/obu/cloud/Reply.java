package com.jalvono.delphi.obu.cloud;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cloud stand-in (test code, not part of the app): what a route answers: an HTTP status, response
 * headers and a body (JSON or bytes). Error codes go in the Error-Code header as the app's
 * ServerErrorUtil reads it ("E-12345", several joined by commas).
 */
public final class Reply {

    private final int status;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private byte[] body;

    private Reply(int status) {
        this.status = status;
    }

    /** 200 with a JSON body. */
    public static Reply ok(JsonElement body) {
        return json(200, body);
    }

    /** 200 without a body. */
    public static Reply ok() {
        return new Reply(200);
    }

    /** The given status without a body. */
    public static Reply status(int status) {
        return new Reply(status);
    }

    /** The given status with a JSON body. */
    public static Reply json(int status, JsonElement body) {
        Reply reply = new Reply(status);
        reply.body = body.toString().getBytes(StandardCharsets.UTF_8);
        reply.headers.put("Content-Type", "application/json; charset=utf-8");
        return reply;
    }

    /** The given status with the error codes (e.g. "E-10001") in the Error-Code header. */
    public static Reply error(int status, String... errorCodes) {
        Reply reply = new Reply(status);
        if (errorCodes.length > 0) {
            StringBuilder value = new StringBuilder();
            for (String code : errorCodes) {
                if (code == null) {
                    continue;
                }
                if (value.length() > 0) {
                    value.append(',');
                }
                value.append(code);
            }
            if (value.length() > 0) {
                reply.headers.put("Error-Code", value.toString());
            }
        }
        return reply;
    }

    /** A redirect (3xx) to the given location, not followed by the app's client. */
    public static Reply redirect(int status, String location) {
        return new Reply(status).header("Location", location);
    }

    /** The given status with a binary body, e.g. an image. */
    public static Reply bytes(int status, String contentType, byte[] body) {
        Reply reply = new Reply(status);
        reply.body = body;
        reply.headers.put("Content-Type", contentType);
        return reply;
    }

    /** Adds or replaces a response header. */
    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** An exception carrying this reply: a handler throws it to stop and answer with this reply. */
    public Abort abort() {
        return new Abort(this);
    }

    public int getStatus() {
        return status;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** The body bytes, or null when there is none. */
    public byte[] getBody() {
        return body;
    }

    /** Thrown from a handler (or a Call helper) to answer with its reply at once. */
    public static final class Abort extends RuntimeException {

        private static final long serialVersionUID = 1L;

        private final Reply reply;

        Abort(Reply reply) {
            super("reply " + reply.status);
            this.reply = reply;
        }

        public Reply getReply() {
            return reply;
        }
    }
}
