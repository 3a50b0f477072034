/*
 * Runs RestClient against an HttpServer on a free loopback port, started anew for each test. The
 * server's handler records every request in received and answers by path. CloudUrlManager gets the
 * server URL plus "/eu/" as its base, so relative request URIs arrive under /eu, while absolute
 * ones reach their own host and path unchanged. Each test builds a Request, executes it, and
 * checks the Response's status, body, headers and failedMessage against what the handler sent.
 */
package com.jalvono.delphi.obu.data.rest;

import android.content.Context;

import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The RestClient against a small HTTP server of the test: how it resolves URIs, that it sends the
 * request as built and follows no redirect, how it reads error answers, and that a failed
 * connection comes back as a status of 0 or below instead of an exception.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Used for request and response bodies; the "Köln" body checks that non-ASCII bytes pass
     * through intact.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private HttpServer server;
    private String serverUrl;
    /**
     * Filled by the handler on the server's thread and read by the tests after execute has
     * returned.
     */
    private final List<String> received = new ArrayList<String>();
    private RestClient restClient;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from the server's address to
        // build serverUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        CloudUrlManager cloudUrlManager = new CloudUrlManager(
                context.getSharedPreferences("RestClientTest", Context.MODE_PRIVATE), serverUrl + "/eu/");
        restClient = new RestClient(cloudUrlManager);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once; each test binds its own server in setUp.
        server.stop(0);
    }

    /**
     * Records "METHOD path|X-Test header|body" and answers by path: /moved redirects, /denied is a
     * 403 with a body, anything else echoes the path with a mixed-case header.
     */
    private void answer(HttpExchange exchange) throws IOException {
        // The body is read in full before answering so that the record includes it. With no body,
        // readAll returns an empty array and the record ends in an empty field.
        String body = new String(readAll(exchange.getRequestBody()), UTF_8);
        String path = exchange.getRequestURI().toString();
        // The X-Test header is recorded as null when it is absent, which the absolute URI test
        // expects.
        received.add(exchange.getRequestMethod() + " " + path + "|" + exchange.getRequestHeaders().getFirst("X-Test") + "|" + body);
        byte[] answer;
        if (path.endsWith("/moved")) {
            exchange.getResponseHeaders().add("Location", serverUrl + "/elsewhere");
            // A length of -1 sends no body. Following this 307 would produce a second recorded
            // request for /elsewhere.
            exchange.sendResponseHeaders(307, -1);
        } else if (path.endsWith("/denied")) {
            answer = "{\"reason\":\"no session\"}".getBytes(UTF_8);
            exchange.getResponseHeaders().add("Error-Code", "E-99999");
            exchange.sendResponseHeaders(403, answer.length);
            exchange.getResponseBody().write(answer);
        } else {
            answer = ("{\"path\":\"" + path + "\"}").getBytes(UTF_8);
            // The mixed-case header name lets the tests check that header lookup ignores case.
            exchange.getResponseHeaders().add("Measurement-SYSTEM", "METRIC");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    @Test
    public void relativePathGoesToTheCloudBaseUrlWithTheRequestAsBuilt() {
        // A PUT whose UTF-8 body contains ö; the echoed body must decode back to the same text.
        Request request = new Request.Builder(URI.create("/users/7/profile"))
                .method(RestClient.Method.PUT)
                .body("{\"city\":\"Köln\"}".getBytes(UTF_8))
                .build();
        request.addHeader("X-Test", Arrays.asList("one"));

        Response response = restClient.execute(request);

        assertEquals(200, response.statusCode);
        // The leading slash of /users/7/profile is joined onto the base path /eu/ without
        // doubling, giving /eu/users/7/profile.
        assertEquals(Arrays.asList("PUT /eu/users/7/profile|one|{\"city\":\"Köln\"}"), received);
        assertEquals("{\"path\":\"/eu/users/7/profile\"}", new String(response.body, UTF_8));
        // header names are looked up in any case
        assertEquals(Arrays.asList("METRIC"), response.headers.get("measurement-system"));
        assertEquals(Arrays.asList("METRIC"), response.headers.get("Measurement-System"));
    }

    @Test
    public void absoluteUriIsSentAsItIs() {
        // No method or body is set; the server records a GET with an empty body and no X-Test
        // header.
        Response response = restClient.execute(new Request.Builder(URI.create(serverUrl + "/thirdparty/map?zoom=3")).build());

        assertEquals(200, response.statusCode);
        assertEquals(Arrays.asList("GET /thirdparty/map?zoom=3|null|"), received);
    }

    @Test
    public void redirectIsReturnedNotFollowed() {
        Response response = restClient.execute(new Request.Builder(URI.create("/login/moved"))
                .method(RestClient.Method.POST).body(new byte[0]).build());

        assertEquals(307, response.statusCode);
        assertEquals(serverUrl + "/elsewhere", response.headers.get("location").get(0));
        // A single recorded request shows that the 307 was not followed.
        assertEquals(1, received.size());
    }

    @Test
    public void errorStatusKeepsItsBodyAndHeaders() {
        Response response = restClient.execute(new Request.Builder(URI.create("/users/7/denied")).build());

        assertEquals(403, response.statusCode);
        assertEquals("{\"reason\":\"no session\"}", new String(response.body, UTF_8));
        assertEquals("E-99999", response.headers.get("Error-Code").get(0));
        // An HTTP error status is an ordinary response, so failedMessage stays null.
        assertNull(response.failedMessage);
    }

    @Test
    public void connectionFailureIsAStatusBelowOneWithItsMessage() throws IOException {
        // Opening and then closing a socket yields a port that nothing listens on, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();

        Response response = restClient.execute(new Request.Builder(URI.create("http://127.0.0.1:" + closedPort + "/x")).build());

        // A failed connection gives a status of 0 or below, a non-empty message and no headers.
        assertTrue(response.statusCode <= 0);
        assertNotNull(response.failedMessage);
        assertFalse(response.failedMessage.isEmpty());
        assertTrue(response.headers.isEmpty());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 only at the end of the stream; every other count is written and the loop
        // reads again.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
