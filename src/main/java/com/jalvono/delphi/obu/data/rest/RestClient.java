/*
 * Turns one Request into one Response in a single blocking call. It resolves the URI, opens a
 * connection with fixed timeouts, copies the request headers and streams any body, then reads the
 * status, headers and body from the input or error stream. Every exception is caught and reported
 * as a failed Response, and the connection is disconnected on every path.
 */
package com.jalvono.delphi.obu.data.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import roboguice.util.Ln;

/**
 * Sends a Request over HttpURLConnection and returns the Response. A relative URI is resolved
 * against the cloud base URL from CloudUrlManager; an absolute one is sent as it is. Only the
 * request's own headers are added, redirects are not followed (the caller sees the 3xx), and
 * nothing is thrown: a request that gets no HTTP answer gives a Response with status -1 and the
 * failure message.
 */
@Singleton
public class RestClient {

    /**
     * The HTTP methods the rest methods use.
     */
    public enum Method {
        GET, POST, PUT, DELETE
    }

    /**
     * In milliseconds: 15 s to connect and 30 s between reads; a timeout ends in the catch block
     * as a failed Response.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final CloudUrlManager cloudUrlManager;

    @Inject
    public RestClient(CloudUrlManager cloudUrlManager) {
        this.cloudUrlManager = cloudUrlManager;
    }

    public Response execute(Request request) {
        HttpURLConnection connection = null;
        try {
            URL url = resolve(request.getUri());
            Ln.d("%s %s", request.getMethod(), url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
                // The first value replaces any value already set under that name, and later values
                // are appended, so a header with values [a, b] is sent with both; a null value is
                // sent as "".
                boolean first = true;
                for (String value : header.getValue()) {
                    String v = value == null ? "" : value;
                    if (first) {
                        connection.setRequestProperty(header.getKey(), v);
                        first = false;
                    } else {
                        connection.addRequestProperty(header.getKey(), v);
                    }
                }
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // Fixed-length streaming sends Content-Length from the byte count instead of
                // buffering the body; an empty array still sends a body of length 0.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int statusCode = connection.getResponseCode();
            // getResponseCode gives -1 when the reply is not valid HTTP; this is treated like
            // getting no answer.
            if (statusCode <= 0) {
                return Response.failed("Invalid HTTP response from " + url);
            }
            // getInputStream throws for 4xx and 5xx, so those bodies come from the error stream;
            // that stream can be null, and readFully then returns an empty array.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] responseBody = readFully(in);
            Ln.d("%s %s -> %d", request.getMethod(), url, statusCode);
            return new Response(statusCode, connection.getResponseMessage(), connection.getHeaderFields(), responseBody);
        } catch (Exception e) {
            Ln.w(e, "Request failed: %s", request == null ? null : request.getUri());
            // Some exceptions carry a null message, so toString is used to keep a readable reason.
            return Response.failed(e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            if (connection != null) {
                // Runs after both return paths and after the catch block.
                connection.disconnect();
            }
        }
    }

    /**
     * "/users/1" with the base "http://host:8080/api/" gives "http://host:8080/api/users/1"; an
     * absolute URI is returned unchanged.
     */
    URL resolve(URI uri) throws IOException {
        if (uri.isAbsolute()) {
            return uri.toURL();
        }
        String base = cloudUrlManager.retrieveCloudBaseUrl();
        if (base == null || base.length() == 0) {
            throw new IOException("No cloud base URL is set for " + uri);
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String path = uri.toString();
        return new URL(base + (path.startsWith("/") ? path : "/" + path));
    }

    private static byte[] readFully(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads 8 KiB at a time until the end of the stream; the whole body is kept in memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
