/*
 * Between onAttach and onDetach it holds its host activity under two types: one for
 * getActionBarActivity, and one that every dialog and toast method forwards to unchanged. Outside
 * that window both are null. The menu callbacks are empty, so menus come only from subclasses or
 * the host.
 */
package com.jalvono.delphi.obu.ui.chinamap.maps;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalvono.delphi.obu.ui.DialogMessageInterface;

/**
 * Baidu map fragment whose host must be both an ActionBarActivity and a DialogMessageInterface;
 * dialogs and toasts go to the host.
 */
public class RoboSupportChinaMapFragment extends SupportMapFragment implements DialogMessageInterface {

	private ActionBarActivity mActivity;
	private DialogMessageInterface dialogMessageInterface;

	@Override
	public void onAttach(Activity activity) {
		// The checks run before super.onAttach, so a host of the wrong type fails at attach time,
		// with the fragment's class name in the message, rather than later at first use.
		if (!(activity instanceof ActionBarActivity)) {
			throw new IllegalStateException(getClass().getSimpleName() + " must be attached to an ActionBarActivity.");
		}
		if (!(activity instanceof DialogMessageInterface)) {
			throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a DialogMessageInterface.");
		}
		// The same activity object is kept under both types; casting once here saves a check on
		// each forwarded call.
		mActivity = (ActionBarActivity) activity;
		dialogMessageInterface = (DialogMessageInterface) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Cleared so the fragment holds no reference to a detached activity. From here on
		// getActionBarActivity returns null, and the forwarding methods need the fragment to be
		// attached again.
		mActivity = null;
		dialogMessageInterface = null;
		super.onDetach();
	}

	public ActionBarActivity getActionBarActivity() {
		return mActivity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// override in subclasses
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// override in subclasses
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// nothing handled here, so other handlers get the item
		return false;
	}

	@Override
	public void showDialog(DialogFragment dialog, String tag) {
		// Passed on as is; the host shows the dialog under the given tag.
		dialogMessageInterface.showDialog(dialog, tag);
	}

	@Override
	public void showToast(int msgResId, int duration) {
		dialogMessageInterface.showToast(msgResId, duration);
	}

	@Override
	public void showToast(String msg, int duration) {
		dialogMessageInterface.showToast(msg, duration);
	}

	@Override
	public void showNoConnectivityToast() {
		dialogMessageInterface.showNoConnectivityToast();
	}

	@Override
	public void showNonCancellableProgressDialog(boolean show, int titleResId, int msgResId) {
		dialogMessageInterface.showNonCancellableProgressDialog(show, titleResId, msgResId);
	}

	@Override
	public void showNonCancellableProgressDialog(boolean show, String title, String message) {
		dialogMessageInterface.showNonCancellableProgressDialog(show, title, message);
	}
}
