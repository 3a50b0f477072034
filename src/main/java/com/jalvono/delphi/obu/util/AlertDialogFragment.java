/*
 * Builds an alert dialog inside a DialogFragment from state set up front through Builder. Texts
 * and layout ids go into the arguments Bundle, while listeners are written straight into private
 * fields of the fragment the Builder creates. onCreateDialog reads the Bundle to decide which
 * parts to add. Call builder(), chain the setters, then build(), which attaches the Bundle to that
 * same fragment and returns it.
 */
package com.jalvono.delphi.obu.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

/**
 * A dialog fragment showing an alert dialog made with its Builder: title, message or a custom
 * view (with an editor action listener on one of its text views), up to three buttons with their
 * listeners, and whether it can be cancelled.
 */
public class AlertDialogFragment extends DialogFragment {

	/**
	 * Bundle keys written by Builder and read back by onCreateDialog.
	 */
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";
	private static final String VIEW_ID = "viewId";
	private static final String IME_VIEW_ID = "imeViewId";
	private static final String POSITIVE = "positive";
	private static final String NEGATIVE = "negative";
	private static final String NEUTRAL = "neutral";

	/**
	 * Listeners live in fields rather than in the arguments; only Builder sets them, and any left
	 * unset is passed on as null.
	 */
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnClickListener neutralListener;
	private DialogInterface.OnCancelListener cancelListener;
	private DialogInterface.OnShowListener showListener;
	private TextView.OnEditorActionListener imeActionListener;

	public static Builder builder(Context context) {
		return new Builder(context);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(TITLE))
				.setMessage(args.getString(MESSAGE));
		// getInt returns 0 when viewId was never called, so a custom view is added only after a
		// nonzero layout id was given.
		if (args.getInt(VIEW_ID) != 0) {
			android.view.View view = getActivity().getLayoutInflater().inflate(args.getInt(VIEW_ID), null);
			// The editor listener goes on the text view inside the inflated layout whose id was
			// given to textViewImeAction.
			if (imeActionListener != null) {
				((TextView) view.findViewById(args.getInt(IME_VIEW_ID))).setOnEditorActionListener(imeActionListener);
			}
			builder.setView(view);
		}
		// getString returns null for an absent key, so each button is added only when its text was
		// set.
		if (args.getString(POSITIVE) != null) {
			builder.setPositiveButton(args.getString(POSITIVE), positiveListener);
		}
		if (args.getString(NEGATIVE) != null) {
			builder.setNegativeButton(args.getString(NEGATIVE), negativeListener);
		}
		if (args.getString(NEUTRAL) != null) {
			builder.setNeutralButton(args.getString(NEUTRAL), neutralListener);
		}
		AlertDialog dialog = builder.create();
		// Set on the dialog itself, since AlertDialog.Builder has no setter for a show listener;
		// null leaves none.
		dialog.setOnShowListener(showListener);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The base class handles the cancel first, and then the listener from cancellable() is
		// told, if one was given.
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}

	/**
	 * Collects the dialog's texts (resource ids are read at once) and listeners.
	 */
	public static class Builder {

		private final Context context;
		private final Bundle args = new Bundle();
		/**
		 * Created up front so each setter can store its listener directly on it; build() returns
		 * this same instance.
		 */
		private final AlertDialogFragment fragment = new AlertDialogFragment();

		Builder(Context context) {
			this.context = context;
		}

		public Builder title(int titleResId) {
			// Resource ids are turned into text at once with the builder's context, so the Bundle
			// holds only strings.
			return title(context.getString(titleResId));
		}

		public Builder title(String title) {
			args.putString(TITLE, title);
			return this;
		}

		public Builder message(int messageResId) {
			return message(context.getString(messageResId));
		}

		public Builder message(String message) {
			args.putString(MESSAGE, message);
			return this;
		}

		public Builder viewId(int layoutResId) {
			args.putInt(VIEW_ID, layoutResId);
			return this;
		}

		public Builder positive(int textResId, DialogInterface.OnClickListener listener) {
			return positive(context.getString(textResId), listener);
		}

		public Builder positive(String text, DialogInterface.OnClickListener listener) {
			args.putString(POSITIVE, text);
			fragment.positiveListener = listener;
			return this;
		}

		public Builder negative(int textResId, DialogInterface.OnClickListener listener) {
			args.putString(NEGATIVE, context.getString(textResId));
			fragment.negativeListener = listener;
			return this;
		}

		public Builder neutral(int textResId, DialogInterface.OnClickListener listener) {
			args.putString(NEUTRAL, context.getString(textResId));
			fragment.neutralListener = listener;
			return this;
		}

		public Builder cancellable(boolean cancellable, DialogInterface.OnCancelListener listener) {
			fragment.setCancelable(cancellable);
			fragment.cancelListener = listener;
			return this;
		}

		public Builder textViewImeAction(int textViewId, TextView.OnEditorActionListener listener) {
			args.putInt(IME_VIEW_ID, textViewId);
			fragment.imeActionListener = listener;
			return this;
		}

		public Builder showListener(DialogInterface.OnShowListener listener) {
			fragment.showListener = listener;
			return this;
		}

		public AlertDialogFragment build() {
			// Attaches the filled Bundle for onCreateDialog; even a builder given no texts yields
			// a non-null, empty Bundle.
			fragment.setArguments(args);
			return fragment;
		}
	}
}
