package com.jalvono.delphi.obu.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encodes a value put into a resource path, as one path segment or one query value.
 */
public final class UriComponentEncoder {

    private UriComponentEncoder() {
    }

    /**
     * The value in UTF-8 with every character but letters, digits and "-_.*" percent-encoded:
     * "a b/c" gives "a%20b%2Fc", a Base64 "ab+/=" gives "ab%2B%2F%3D"; null gives "null".
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
