/*
 * Gates the login chain on acceptance of the end-user agreement. On creation it reads the
 * signed-in user's profile row. If the agreement is already accepted, it passes all incoming
 * extras to FirstTimeCredentialUpdaterActivity and closes itself; otherwise it shows the agreement
 * layout. The back key logs the user out rather than leaving this screen.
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

public class EulaActivity extends DelphiActivity {

    /**
     * The same key string is read by FirstTimeCredentialUpdaterActivity and FirstTimeUXActivity,
     * so the target screen survives each hop of the chain.
     */
    private static final String EXTRA_OPEN_TO_SCREEN = "com.jalvono.delphi.obu.intent.extra.openToScreen";

    @Inject
    DelphiRequestHelper requestHelper;

    public String openTo;


    public static void startActivity(Context context, String openTo) {
        Intent intent = new Intent(context, EulaActivity.class);
        intent.putExtra(EXTRA_OPEN_TO_SCREEN, openTo);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.openTo = getIntent().getStringExtra(EXTRA_OPEN_TO_SCREEN);
        // On the accepted path no layout is ever set, and finish() right after starting the next
        // screen keeps this one off the back stack.
        if (isEulaAccepted()) {
            Bundle bundle = getIntent().getExtras();
            FirstTimeCredentialUpdaterActivity.startActivity(this, bundle);
            finish();
        } else {
            setContentView(R.layout.obu__eula);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "EULA Screen";
    }

    /**
     * Filters the profile table by the authenticated user id and leaves the accepted check to the
     * content helper. The finally block closes the cursor even if that check throws.
     */
    private boolean isEulaAccepted() {
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                DelphiObuContent.UserProfileInfoContent.CONTENT_URI,
                DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION,
                "userId = ?",
                new String[]{getAuthenticatedUserId()},
                null
        );

        try {
            return DelphiObuContent.UserProfileInfoContent.isEulaAccepted(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        // Only the back key is consumed; every other key returns false, reporting it as not
        // handled here.
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_BACK:
                requestHelper.logout();
                return true; // swallow the back key press
            default:
                return false;
        }
    }
}
