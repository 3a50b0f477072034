/*
 * Shows an indeterminate progress dialog. newInstance resolves the title and message to strings
 * and keeps them in the arguments, and sets cancelability and the cancel listener on the fragment
 * directly. onCreateDialog only reads the arguments back.
 */
package com.jalvono.delphi.obu.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog fragment showing an indeterminate progress dialog with a title and message, optionally
 * cancellable with a cancel listener.
 */
public class ProgressDialogFragment extends DialogFragment {

	private DialogInterface.OnCancelListener cancelListener;

	public static ProgressDialogFragment newInstance(Activity activity, int titleResId, int messageResId,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		Bundle args = new Bundle();
		// A resource id of 0 or below means no text: null is stored, and the dialog then shows no
		// title or message.
		args.putString("title", titleResId > 0 ? activity.getString(titleResId) : null);
		args.putString("message", messageResId > 0 ? activity.getString(messageResId) : null);
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		fragment.setArguments(args);
		fragment.setCancelable(cancelable);
		fragment.cancelListener = cancelListener;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getArguments().getString("title"));
		dialog.setMessage(getArguments().getString("message"));
		// Indeterminate, so no progress value is ever set; the dialog spins until it is dismissed
		// or cancelled.
		dialog.setIndeterminate(true);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}
}
