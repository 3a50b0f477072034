package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;

/**
 * Stores the user's profile, one row per user.
 */
public class UserProfileInfoDBWriter extends AbstractDBWriter {

    private static final Uri CONTENT_URI = DelphiObuContent.UserProfileInfoContent.CONTENT_URI;

    @Inject
    public UserProfileInfoDBWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * Updates the row of the profile's user, or inserts it when there is none. A stored SSO token
     * or driver score is kept when the profile has none.
     */
    public void updateUserProfileInfo(UserProfileInfo userProfileInfo) {
        String userId = String.valueOf(userProfileInfo.userId);
        ContentValues values = DelphiObuContent.UserProfileInfoContent.getContentValues(userId, userProfileInfo);
        if (update(CONTENT_URI, values, "userId = ?", new String[]{userId}) == 0) {
            insert(CONTENT_URI, values);
        }
    }
}
