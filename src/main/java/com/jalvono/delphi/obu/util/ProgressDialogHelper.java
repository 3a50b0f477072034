/*
 * Both overloads end in the String one, which runs on the UI thread: it dismisses any dialog shown
 * before, then shows a new one only when show is true and the activity is not finishing, so show
 * false just hides it.
 */
package com.jalvono.delphi.obu.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

/**
 * Shows and hides one progress dialog over its activity that the user can't cancel.
 */
@ContextSingleton
public class ProgressDialogHelper {

	private final Activity activity;
	private ProgressDialog progressDialog;

	@Inject
	public ProgressDialogHelper(Activity activity) {
		this.activity = activity;
	}

	public void showNonCancellableProgressDialog(boolean show, int titleResId, int messageResId) {
		// An id of 0 or less gives a null title or message instead of a resource lookup.
		showNonCancellableProgressDialog(show, titleResId > 0 ? activity.getString(titleResId) : null,
				messageResId > 0 ? activity.getString(messageResId) : null);
	}

	public void showNonCancellableProgressDialog(final boolean show, final String title, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (show && !activity.isFinishing()) {
					progressDialog = ProgressDialog.show(activity, title, message, true, false);
				}
			}
		});
	}
}
