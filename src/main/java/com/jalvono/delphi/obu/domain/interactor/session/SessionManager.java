/*
 * Declares session lifecycle operations and accessors for the signed-in user's id and token, plus
 * a started flag and a validity check.
 */
package com.jalvono.delphi.obu.domain.interactor.session;

public interface SessionManager {

    void startSession(long userId, String sessionToken);

    void endSession();

    void expireSession();

    void updateSession(String sessionToken);

    boolean isSessionValid();

    boolean isSessionStarted();

    Long getSessionUserId();

    String getSessionToken();
}
