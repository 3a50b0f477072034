package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;

public class IvoxSSOTokenDBWriter {

	private ContentResolver contentResolver;

	@Inject
	public IvoxSSOTokenDBWriter(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}
	/**
	 * Saves the Ivox SSO token of the user profile info for the given user
	 * 
	 * @param userId
	 * @param userProfileInfo: object holding the Ivox SSO token
	 */
	public void save(String userId, UserProfileInfo userProfileInfo) {
		saveSSOToken(userId, userProfileInfo);
	}

	// /////////////////////////////////////////////////
	// Private Methods
	// /////////////////////////////////////////////////
	private void saveSSOToken(String userId, UserProfileInfo userProfileInfo) {
		final Uri updateUri = DelphiObuContent.UserProfileInfoContent.CONTENT_URI;
		final String whereClause = "userId = ?";
		final String[] whereArgs = new String[] { userId };
		final ContentValues updateValues = DelphiObuContent.UserProfileInfoContent.getIvoxSSOTokenContentValues(userProfileInfo.ivoxSSOToken);
		contentResolver.update(updateUri, updateValues, whereClause, whereArgs);
	}
}
