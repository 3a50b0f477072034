package com.jalvono.delphi.obu.data.rest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request for the RestClient: target URI (relative to the cloud base URL or absolute),
 * method, headers and optional body. Built with {@link Builder}; headers are added afterwards by
 * the rest method (default headers, authorization).
 */
public class Request {

    private final URI uri;
    private final RestClient.Method method;
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
    private final byte[] body;

    private Request(Builder builder) {
        this.uri = builder.uri;
        this.method = builder.method;
        this.body = builder.body;
    }

    /**
     * Sets a header to the given values, replacing any values set before under the same name.
     */
    public void addHeader(String name, List<String> values) {
        headers.put(name, new ArrayList<String>(values));
    }

    public URI getUri() {
        return uri;
    }

    public RestClient.Method getMethod() {
        return method;
    }

    public Map<String, List<String>> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    /**
     * The body bytes, or null when the request has none.
     */
    public byte[] getBody() {
        return body;
    }

    /**
     * Builds a Request; the method defaults to GET and the body to none.
     */
    public static class Builder {

        private final URI uri;
        private RestClient.Method method = RestClient.Method.GET;
        private byte[] body;

        public Builder(URI uri) {
            if (uri == null) {
                throw new IllegalArgumentException("uri must not be null");
            }
            this.uri = uri;
        }

        public Builder method(RestClient.Method method) {
            if (method == null) {
                throw new IllegalArgumentException("method must not be null");
            }
            this.method = method;
            return this;
        }

        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
