package com.jalvono.delphi.obu.data.rest;

import java.net.URI;
import java.nio.charset.Charset;

import roboguice.util.Ln;

/**
 * Template for a rest method: build the URI, build the request, sign it (when the subclass gives
 * a signer), send it through the RestClient and turn the response into a result. Only a 2xx body
 * is parsed into the resource; the status code is passed on unchanged.
 */
public abstract class AbstractRestMethod<T extends Resource> implements RestMethod<T> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    protected abstract String getLogTag();

    protected abstract T parseResponseBody(String responseBody) throws Exception;

    protected abstract URI buildURI();

    protected abstract Request buildRequest(URI requestUri);

    protected abstract RestClient getRestClient();

    /**
     * No signing by default.
     */
    protected RequestSigner getRequestSigner() {
        return null;
    }

    @Override
    public RestMethodResult<T> execute() {
        URI uri = buildURI();
        Request request = buildRequest(uri);
        Response response = doRequest(request);
        return buildResult(response);
    }

    protected Response doRequest(Request request) {
        RequestSigner signer = getRequestSigner();
        if (signer != null) {
            signer.authorize(request);
        }
        return getRestClient().execute(request);
    }

    /**
     * A status of 0 or below keeps the failure message and no resource. A 2xx status with a
     * non-empty body is parsed; a parse failure gives status -1 with the exception's message.
     * Any other status keeps the HTTP reason phrase as its message and no resource.
     */
    protected RestMethodResult<T> buildResult(Response response) {
        int status = response.statusCode;
        String statusMsg;
        T resource = null;
        if (status <= 0) {
            statusMsg = response.failedMessage;
        } else if (status / 100 == 2) {
            statusMsg = "";
            if (response.body != null && response.body.length > 0) {
                try {
                    resource = parseResponseBody(new String(response.body, UTF_8));
                } catch (Exception e) {
                    Ln.e(e, "%s: could not parse the response", getLogTag());
                    status = -1;
                    statusMsg = e.getMessage();
                }
            }
        } else {
            statusMsg = response.statusMessage != null ? response.statusMessage : "";
            Ln.d("%s: HTTP %d %s", getLogTag(), status, statusMsg);
        }
        return new RestMethodResult<T>(status, statusMsg, resource);
    }
}
