/*
 * Static helpers for reading and writing the fixed keys of a request result Bundle, shared by the
 * callbacks and the service's failure path. They also fold a list of result bundles into one
 * status code and one message, and read two flags of a stored user profile through a
 * ContentResolver.
 */
package com.jalvono.delphi.obu.domain.request;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserProfileInfoContent;
import com.jalvono.delphi.obu.data.rest.ServerError;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;

import java.net.HttpURLConnection;
import java.util.List;

public final class RequestHelperUtil {
	/**
	 * Throws even when reached through reflection, so the class can never be instantiated.
	 */
	private RequestHelperUtil() {
		throw new AssertionError();
	}

	public static void bundleRequestId(Bundle resultBundle, int requestId) {
		resultBundle.putInt("com.jalvono.android.extras.requestId", requestId);
	}

	public static void bundleStatusCode(Bundle resultBundle, int resultCode) {
		resultBundle.putInt("com.jalvono.android.extras.code", resultCode);
	}

	public static void bundleRequestSuccessful(Bundle resultBundle, boolean state) {
		resultBundle.putBoolean("com.jalvono.android.extras.statusSuccessful", state);
	}

	public static void bundleStatusMsg(Bundle resultBundle, String statusMsg) {
		if (statusMsg != null) {
			resultBundle.putString("com.jalvono.android.extras.message", statusMsg);
		}
	}

	public static void bundleOriginalIntent(Bundle resultBundle, Intent originalIntent) {
		resultBundle.putParcelable("com.jalvono.android.extras.original.intent", originalIntent);
	}

	public static void bundleServerError(Bundle resultBundle, ServerError serverError) {
		resultBundle.putParcelable("com.jalvono.delphi.obu.serverError", serverError);
	}

	/**
	 * Returns 0 when the code key is missing, and getFinalStatusCode treats 0 as a failure code.
	 */
	public static int getStatusCode(Bundle bundle) {
		return bundle.getInt("com.jalvono.android.extras.code");
	}

	/**
	 * Defaults to false, so a bundle in which no path set the flag reads as unsuccessful.
	 */
	public static boolean isRequestSuccessful(Bundle bundle) {
		return bundle.getBoolean("com.jalvono.android.extras.statusSuccessful", false);
	}

	public static String getStatusMsg(Bundle bundle) {
		return bundle.getString("com.jalvono.android.extras.message");
	}

	public static ServerError getServerError(Bundle bundle) {
		return bundle.getParcelable("com.jalvono.delphi.obu.serverError");
	}

	/**
	 * Joins the messages of non-200 results with spaces, skipping results without a message. For
	 * example, codes 200, 404 "Not found", 500 "Err" give "Not found Err". An empty list gives "".
	 */
	public static String getFinalCallbackMsg(List<Bundle> resultBundleList) {
		String callbackMsg = "";
		for (Bundle resultBundle : resultBundleList) {
			// A space goes in only when text is already collected and this bundle will add its own
			// message, which avoids leading or doubled spaces.
			if (!TextUtils.isEmpty(callbackMsg) && getStatusCode(resultBundle) != HttpURLConnection.HTTP_OK
					&& !TextUtils.isEmpty(getStatusMsg(resultBundle))) {
				callbackMsg += " ";
			}

			if (getStatusCode(resultBundle) != HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(getStatusMsg(resultBundle))) {
				callbackMsg += getStatusMsg(resultBundle);
			}
		}

		return callbackMsg;
	}

	/**
	 * Keeps the last non-200 code in list order: codes 404, 200, 500 give 500. An empty list, or
	 * one with only 200s, gives 200.
	 */
	public static int getFinalStatusCode(List<Bundle> resultBundleList) {
		int finalStatusCode = HttpURLConnection.HTTP_OK;
		for (Bundle resultBundle : resultBundleList) {
			if (getStatusCode(resultBundle) != HttpURLConnection.HTTP_OK) {
				finalStatusCode = getStatusCode(resultBundle);
			}
		}

		return finalStatusCode;
	}

	/**
	 * Only the first matching row is read. When the cursor is null or has no rows, a fresh
	 * UserProfileInfo is returned with its default field values, and the cursor is closed either
	 * way.
	 */
	public static UserProfileInfo getCurrentUserProfileBooleanValues(ContentResolver cr, String msId) {
		UserProfileInfo userProfileInfo = new UserProfileInfo();

		Cursor cursor = cr.query(UserProfileInfoContent.CONTENT_URI, UserProfileInfoContent.CONTENT_PROJECTION, "userId = ?",
				new String[] { msId }, null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					userProfileInfo.eulaAgreed = UserProfileInfoContent.isEulaAccepted(cursor);
					userProfileInfo.firstTimeCredentialUpdateComplete = UserProfileInfoContent.isFirstTimeCredentialUpdateCompleted(cursor);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return userProfileInfo;
	}

}
