/*
 * Decides whether the user must set new credentials before going on. onCreate reads the profile
 * row once for each check. It shows the updater layout when the first-time update is not done, or
 * when it is done but a password change is still required. Otherwise it forwards every extra to
 * FirstTimeUXActivity and finishes. The back key logs out instead of leaving.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiActivity;

import roboguice.util.Ln;

public class FirstTimeCredentialUpdaterActivity extends DelphiActivity {

    /**
     * Must match the key that EulaActivity and FirstTimeUXActivity use for the target screen.
     */
    private static final String EXTRA_OPEN_TO_SCREEN = "com.jalvono.delphi.obu.intent.extra.openToScreen";
    public String openTo;


    @Inject
    DelphiRequestHelper requestHelper;


    /**
     * Wraps the single open-to value in a new Bundle, so both entry points build the intent
     * through the same overload.
     */
    public static void startActivity(Context context, String openTo) {
        Bundle bundle = new Bundle();

        bundle.putString(EXTRA_OPEN_TO_SCREEN, openTo);
        startActivity(context, bundle);
    }

    /**
     * Copies every extra from the bundle, so a caller such as EulaActivity can forward its whole
     * incoming extras unchanged.
     */
    public static void startActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, FirstTimeCredentialUpdaterActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.openTo = getIntent().getStringExtra(EXTRA_OPEN_TO_SCREEN);
        // There are three outcomes. If the update is not completed, the layout is shown. If it is
        // completed and a password change is required, the flag is set and the layout is shown. If
        // it is completed and no change is required, the user moves on to the next step.
        if (isFirstTimeCredentialUpdateCompleted()) {
            if (isPasswordUpdateRequired()) {
                // The flag goes onto this activity's own intent before setContentView, so anything
                // built while the layout inflates that reads getIntent() already sees it.
                getIntent().putExtra(FirstTimeCredentialUpdaterFragment.EXTRA_PASSWORD_CHANGE_REQUIRED, true);
                setContentView(R.layout.obu__first_time_credential_updater);
            } else {
                Bundle bundle = getIntent().getExtras();
                // getExtras() still holds the open-to value, which FirstTimeUXActivity reads later
                // to choose its target.
                startNextActivity(this, bundle);
                finish();
            }
        } else {
            setContentView(R.layout.obu__first_time_credential_updater);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "First Time Credential Updater Screen";
    }

    /**
     * Runs its own query for the signed-in user's profile row. The cursor is closed in finally
     * before the result is logged and returned.
     */
    private boolean isFirstTimeCredentialUpdateCompleted() {
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                DelphiObuContent.UserProfileInfoContent.CONTENT_URI,
                DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION,
                "userId = ?",
                new String[]{getAuthenticatedUserId()},
                null
        );

        boolean firstTimeCredentialUpdateCompleted;
        try {
            firstTimeCredentialUpdateCompleted = DelphiObuContent.UserProfileInfoContent.isFirstTimeCredentialUpdateCompleted(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Ln.d("first time credential update completed: %s", firstTimeCredentialUpdateCompleted);
        return firstTimeCredentialUpdateCompleted;
    }

    /**
     * Repeats the same profile query independently of the completion check; each call opens and
     * closes its own cursor.
     */
    private boolean isPasswordUpdateRequired() {
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                DelphiObuContent.UserProfileInfoContent.CONTENT_URI,
                DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION,
                "userId = ?",
                new String[]{getAuthenticatedUserId()},
                null
        );

        boolean passwordUpdateRequired;
        try {
            passwordUpdateRequired = DelphiObuContent.UserProfileInfoContent.isPasswordUpdateRequired(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Ln.d("password update required: %s", passwordUpdateRequired);
        return passwordUpdateRequired;
    }

    /**
     * Static, so the step that follows this one is named in a single place, reachable without an
     * instance.
     */
    public static void startNextActivity(Context context, Bundle bundle) {
        FirstTimeUXActivity.startActivity(context, bundle);
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        // Only the back key is consumed; other keys return false as unhandled.
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_BACK:
                requestHelper.logout();
                return true; // swallow the back key press
            default:
                return false;
        }
    }
}
