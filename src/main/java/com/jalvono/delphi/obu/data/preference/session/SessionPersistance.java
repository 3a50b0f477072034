/*
 * Stores and reads the current session's user id and token, clears them, and reports whether the
 * session is valid.
 */
package com.jalvono.delphi.obu.data.preference.session;

public interface SessionPersistance {

    void setUserId(long userId);

    long getUserId();

    void setToken(String token);

    String getToken();

    void clear();

    boolean isValid();

}
