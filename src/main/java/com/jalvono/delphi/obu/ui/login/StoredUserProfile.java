/*
 * Queries the user-profile content for the row whose userId matches and copies its columns into a
 * new UserProfileInfo, so a caller can change one field and send the whole profile. The string and
 * bool helpers look each column up by name, and bool reads an integer and treats any non-zero
 * value as true. A null cursor or an empty result gives null, and once a cursor is obtained it is
 * closed on every path.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.ContentResolver;
import android.database.Cursor;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserProfileInfoContent;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

/**
 * Reads the signed-in user's stored profile back into a UserProfileInfo, so a screen can send it
 * with one value changed.
 */
final class StoredUserProfile {

    private StoredUserProfile() {
        throw new AssertionError();
    }

    /**
     * The stored profile of the user, or null when none is stored.
     */
    static UserProfileInfo read(ContentResolver contentResolver, String userId) {
        Cursor cursor = contentResolver.query(UserProfileInfoContent.CONTENT_URI, UserProfileInfoContent.CONTENT_PROJECTION,
                "userId = ?", new String[] {userId}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserProfileInfo profile = new UserProfileInfo();
            // userId is parsed from the argument, not read from the row. A non-numeric id throws
            // NumberFormatException here, after the query, and the finally still closes the
            // cursor.
            profile.userId = Long.parseLong(userId);
            profile.city = string(cursor, "city");
            profile.country = string(cursor, "country");
            profile.defaultLocale = string(cursor, "defaultLocale");
            profile.eulaAgreed = bool(cursor, "eulaAgreed");
            profile.firstName = string(cursor, "firstName");
            profile.lastName = string(cursor, "lastName");
            profile.mobileNumber = string(cursor, "mobileNumber");
            profile.phoneNumber = string(cursor, "phoneNumber");
            profile.notificationLocale = string(cursor, "notificationLocale");
            profile.stateProv = string(cursor, "stateProv");
            profile.streetAddress1 = string(cursor, "streetAddress1");
            profile.streetAddress2 = string(cursor, "streetAddress2");
            profile.userEmail = string(cursor, "userEmail");
            profile.userProfileName = string(cursor, "userProfileName");
            profile.postalCode = string(cursor, "postalCode");
            profile.firstTimeCredentialUpdateComplete = bool(cursor, "firstTimeCredentialUpdateComplete");
            profile.passwordReset = bool(cursor, "passwordReset");
            profile.measurementSystem = string(cursor, "measurementSystem");
            profile.timeFormat = string(cursor, "timeFormat");
            // The map centre is set only when both coordinates are non-null. A half-stored point
            // leaves defaultMapCoordinates unset rather than building a point with one axis read
            // as zero.
            int latitude = cursor.getColumnIndex("defaultMapLatitude");
            int longitude = cursor.getColumnIndex("defaultMapLongitude");
            if (!cursor.isNull(latitude) && !cursor.isNull(longitude)) {
                profile.defaultMapCoordinates = new LatLon(cursor.getDouble(latitude), cursor.getDouble(longitude));
            }
            profile.notificationTimeZone = string(cursor, "notificationTimeZone");
            return profile;
        } finally {
            cursor.close();
        }
    }

    private static String string(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a name missing from CONTENT_PROJECTION, so every column read
        // through these helpers must be in that projection.
        return cursor.getString(cursor.getColumnIndex(column));
    }

    private static boolean bool(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column)) != 0;
    }
}
