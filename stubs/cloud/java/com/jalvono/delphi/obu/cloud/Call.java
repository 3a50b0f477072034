package com.jalvono.delphi.obu.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Cloud stand-in (test code, not part of the app): one request as a route sees it: method, path
 * parameters (the template's placeholders), query parameters, headers, the body as JSON, and for
 * signed-in routes the user of the session token. The helpers that check input throw a 400
 * {@link Reply.Abort}.
 */
public final class Call {

    private final Cloud cloud;
    private final String method;
    private final String path;
    private final String rootUrl;
    private final String regionPrefix;
    private final Map<String, String> params;
    private final Map<String, String> query;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private final String token;
    private final long userId;
    private JsonElement json;

    Call(Cloud cloud, String method, String path, String rootUrl, String regionPrefix, Map<String, String> params,
         Map<String, String> query, Map<String, List<String>> headers, byte[] body, String token, long userId) {
        this.cloud = cloud;
        this.method = method;
        this.path = path;
        this.rootUrl = rootUrl;
        this.regionPrefix = regionPrefix;
        this.params = params;
        this.query = query;
        this.headers = headers;
        this.body = body;
        this.token = token;
        this.userId = userId;
    }

    public Cloud cloud() {
        return cloud;
    }

    public Store store() {
        return cloud.store();
    }

    public String method() {
        return method;
    }

    /** The request path after any region prefix, e.g. "/users/7/profile". */
    public String path() {
        return path;
    }

    /**
     * The cloud base URL this request came through: scheme, host and port, plus the region
     * prefix when there was one (e.g. "http://127.0.0.1:18080/eu").
     */
    public String baseUrl() {
        return rootUrl + regionPrefix;
    }

    /** Scheme, host and port of the request, without a region prefix (e.g. "http://127.0.0.1:18080"). */
    public String rootUrl() {
        return rootUrl;
    }

    /** The region prefix the request path started with ("/eu"), or "". */
    public String regionPrefix() {
        return regionPrefix;
    }

    /** The value of a placeholder of the route's template, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** A numeric placeholder; not a number → 400. */
    public long paramLong(String name) {
        String value = params.get(name);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw Reply.status(400).abort();
        }
    }

    /** A decoded query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    /** The first value of a request header (name case-insensitive), or null. */
    public String header(String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)
                    && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    public byte[] rawBody() {
        return body;
    }

    /** The body parsed as JSON (JSON null when empty); not JSON → 400. */
    public JsonElement body() {
        if (json == null) {
            try {
                json = Json.parse(new String(body, StandardCharsets.UTF_8));
            } catch (JsonParseException e) {
                throw Reply.status(400).abort();
            }
        }
        return json;
    }

    /** The body as a JSON object; anything else → 400. */
    public JsonObject bodyObject() {
        JsonElement element = body();
        if (!element.isJsonObject()) {
            throw Reply.status(400).abort();
        }
        return element.getAsJsonObject();
    }

    /** A non-empty string member of the body object; missing or empty → 400. */
    public String require(String member) {
        String value = Json.str(bodyObject(), member);
        if (value == null || value.trim().isEmpty()) {
            throw Reply.status(400).abort();
        }
        return value;
    }

    /** The session token of the request, or null on open routes. */
    public String token() {
        return token;
    }

    /** The signed-in user's id, or -1 on open routes. */
    public long userId() {
        return userId;
    }

    /** The signed-in user's stored object, or null on open routes. */
    public JsonObject user() {
        return userId < 0 ? null : store().user(userId);
    }
}
