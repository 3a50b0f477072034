package com.jalvono.delphi.obu.domain.interactor.login;

import com.jalvono.delphi.obu.data.rest.Response;

import java.util.List;

/**
 * Helpers for the redirects the cloud answers a login with when the user belongs to another
 * region: a 3xx status and the target in the Location header.
 */
public final class CloudUrlUtil {

    private CloudUrlUtil() {
        throw new AssertionError();
    }

    public static boolean isHttpRedirectResponse(int statusCode) {
        return statusCode >= 300 && statusCode < 400;
    }

    /**
     * The first value of the Location header, or null when the response has none.
     */
    public static String extractLocationRedirectHeader(Response response) {
        if (response == null || response.headers == null) {
            return null;
        }
        List<String> values = response.headers.get("Location");
        return (values == null || values.isEmpty()) ? null : values.get(0);
    }
}
