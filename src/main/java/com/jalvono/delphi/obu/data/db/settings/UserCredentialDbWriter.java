package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;

/**
 * Records in the stored profile that the user changed their credentials: no password reset is
 * pending any more, and after the first-time update that update is complete.
 */
public class UserCredentialDbWriter extends AbstractDBWriter {

    @Inject
    public UserCredentialDbWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * Updates the user's profile row.
     *
     * @return the number of rows changed (0 when the profile is not stored)
     */
    public int credentialChanged(String userId, boolean firstTimeCredentialUpdate) {
        ContentValues cv = new ContentValues();
        cv.put("passwordReset", 0);
        if (firstTimeCredentialUpdate) {
            cv.put("firstTimeCredentialUpdateComplete", 1);
        }
        return update(DelphiObuContent.UserProfileInfoContent.CONTENT_URI, cv, "userId = ?", new String[] {userId});
    }
}
