/*
 * Decides whether the first-time experience must be shown. It checks whether any vehicle row
 * exists for the signed-in user. If one does, it opens the screen that the open-to extra maps to
 * and finishes; if not, it shows the first-time layout. The back key logs out rather than leaving.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiActivity;

import roboguice.util.Ln;

public class FirstTimeUXActivity extends DelphiActivity {

    @Inject
    DelphiRequestHelper requestHelper;

    @Inject
    DelphiConfigurationManager configurationManager;

    // "start" here does not refer to an Activity's start cycle callback, but rather to the
    // beginning of the 'First Time Experience'
    public static void startActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, FirstTimeUXActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // At least one stored vehicle for the account is what lets the first-time layout be
        // skipped.
        if (hasVehiclesBeenDownloadedForAccount()) {
            startNextActivity();
        } else {
            setContentView(R.layout.obu__first_time_ux);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "First Time UX Screen";
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        // Only the back key is consumed; every other key returns false.
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_BACK:
                requestHelper.logout();
                return true; // swallow the back key press
            default:
                return false;
        }
    }

    /**
     * The cursor is obtained inside try, so the finally block closes it even if hasVehicles
     * throws. If the query returns null, the result stays false.
     */
    private boolean hasVehiclesBeenDownloadedForAccount() {
        Cursor cursor = null;
        boolean hasDownloaded = false;
        try {
            cursor = getUserVehicleCursor();
            hasDownloaded = hasVehicles(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Ln.d("hasVehiclesBeenDownloadedForAccount: %s", hasDownloaded);
        return hasDownloaded;
    }

    private Cursor getUserVehicleCursor() {
        return getContentResolver().query(
                DelphiObuContent.VehicleContent.CONTENT_URI,
                DelphiObuContent.VehicleContent.CONTENT_PROJECTION,
                "userId = ?",
                new String[]{getAuthenticatedUserId()},
                null
        );
    }

    private boolean hasVehicles(Cursor cursor) {
        // moveToFirst returns false on an empty result, so an account with zero vehicle rows
        // counts as having none.
        return cursor != null && cursor.moveToFirst();
    }

    private void startNextActivity() {
        // Reads the extra by its literal key, the same string as EXTRA_OPEN_TO_SCREEN in the two
        // earlier steps.
        String openTo = getIntent().getStringExtra("com.jalvono.delphi.obu.intent.extra.openToScreen");
        // ActivityMapper turns the open-to string into the Activity class to launch, with the
        // configuration manager passed in.
        Class activity = ActivityMapper.getClassFromString(openTo, configurationManager);
        Intent intent = new Intent(FirstTimeUXActivity.this, activity);
        intent.putExtra("useNavigationDrawer", true);
        // FLAG_ACTIVITY_NEW_TASK starts the target as a new task rather than on top of the login
        // chain.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing here keeps this step off the back stack once the target screen is open.
        finish();
    }

}
