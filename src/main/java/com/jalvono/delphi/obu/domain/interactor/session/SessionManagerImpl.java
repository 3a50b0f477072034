/*
 * Keeps the session in SessionPersistance alongside an in-memory started flag, all held in one
 * singleton. The flag is seeded from persisted validity after injection, set by startSession, and
 * cleared by endSession and expireSession. Both of those wipe persistence and cancel snapshots in
 * progress before opening the login screen, each in its own mode.
 */
package com.jalvono.delphi.obu.domain.interactor.session;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.ui.login.LoginActivity;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;

@Singleton
public class SessionManagerImpl implements SessionManager {

    private Context context;
    private SessionPersistance sessionPersistance;
    private boolean isSessionStarted;

    @Inject
    SessionManagerImpl(Context context, SessionPersistance sessionPersistance) {
        // The application context is kept because this singleton outlives any activity that might
        // be passed in.
        this.context = context.getApplicationContext();
        this.sessionPersistance = sessionPersistance;
    }

    @PostInjection
    public void init() {
        // Until init runs the flag is false, whatever is persisted.
        isSessionStarted = sessionPersistance.isValid();
    }

    @Override
    public void startSession(long userId, String token) {
        sessionPersistance.setUserId(userId);
        sessionPersistance.setToken(token);
        isSessionStarted = true;
    }

    @Override
    public void endSession() {
        stopSession();
        LoginActivity.startActivityClearingSession(context);
    }

    @Override
    public void expireSession() {
        stopSession();
        LoginActivity.startActivityForExpiredSession(context);
    }

    @Override
    public void updateSession(String token) {
        sessionPersistance.setToken(token);
    }

    @Override
    public boolean isSessionValid() {
        // Read from persistence on each call, so it can differ from isSessionStarted.
        return sessionPersistance.isValid();
    }

    @Override
    public boolean isSessionStarted() {
        return isSessionStarted;
    }

    @Override
    public Long getSessionUserId() {
        return sessionPersistance.getUserId();
    }

    @Override
    public String getSessionToken() {
        return sessionPersistance.getToken();
    }

    private void stopSession() {
        isSessionStarted = false;
        sessionPersistance.clear();
        SnapshotStatusUtil.cancelAllSnapshotsInProgress(context.getContentResolver());
    }

}
