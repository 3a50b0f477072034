package com.jalvono.delphi.obu.ui;

import android.support.v4.app.DialogFragment;

/**
 * What a screen offers its parts for telling the user things: toasts, dialogs and progress.
 */
public interface DialogMessageInterface {

	void showToast(int msgResId, int duration);

	void showToast(String msg, int duration);

	void showDialog(DialogFragment dialog, String tag);

	void showNoConnectivityToast();

	void showNonCancellableProgressDialog(boolean enable, int progressTitle, int progressMessage);

	void showNonCancellableProgressDialog(boolean enable, String title, String message);
}
