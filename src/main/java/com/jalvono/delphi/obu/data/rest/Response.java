package com.jalvono.delphi.obu.data.rest;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the RestClient got back. A status code above 0 is the HTTP status, with the headers (looked
 * up case-insensitively), the reason phrase and the body; a status code of 0 or below means no
 * response was received, and failedMessage says why.
 */
public class Response {

    public final int statusCode;
    public final String statusMessage;
    public final Map<String, List<String>> headers;
    public final byte[] body;
    public final String failedMessage;

    public Response(int statusCode, String statusMessage, Map<String, List<String>> headers, byte[] body) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        TreeMap<String, List<String>> map = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }
        this.headers = Collections.unmodifiableMap(map);
        this.body = body;
        this.failedMessage = null;
    }

    private Response(int statusCode, String failedMessage) {
        this.statusCode = statusCode;
        this.statusMessage = null;
        this.headers = Collections.unmodifiableMap(new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER));
        this.body = null;
        this.failedMessage = failedMessage;
    }

    /**
     * A response for a request that got no HTTP answer (status code -1, no headers, no body).
     */
    public static Response failed(String failedMessage) {
        return new Response(-1, failedMessage);
    }
}
