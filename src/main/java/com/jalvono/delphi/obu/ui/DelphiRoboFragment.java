package com.jalvono.delphi.obu.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.util.ProgressDialogHelper;

import roboguice.RoboGuice;

/**
 * A support fragment that RoboGuice injects when it is created (its views once they exist), with
 * its own RequestManager handing it the results of the requests it listens for, and dialog and
 * progress helpers.
 */
public class DelphiRoboFragment extends Fragment implements ProcessOnRequestFinishedCallbacks {

	@Inject
	private RequestManager requestManager;

	@Inject
	private ProgressDialogHelper progressDialogHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
		requestManager.setCallbackObject(this);
		requestManager.setContext(getActivity());
		requestManager.retrieveAllRequestsFromBundle(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RoboGuice.getInjector(getActivity()).injectViewMembers(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		requestManager.storeAllRequestsIntoBundle(outState);
	}

	public RequestManager getRequestManager() {
		return requestManager;
	}

	/**
	 * Shows the dialog under the tag, in place of any dialog already holding it.
	 */
	public void showDialog(DialogFragment dialog, String tag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.add(dialog, tag);
		ft.commitAllowingStateLoss();
	}

	public void showToast(int msgResId, int duration) {
		showToast(getString(msgResId), duration);
	}

	public void showToast(String msg, int duration) {
		Toast.makeText(getActivity(), msg, duration).show();
	}

	public void showNonCancellableProgressDialog(boolean enable, int progressTitle, int progressMessage) {
		progressDialogHelper.showNonCancellableProgressDialog(enable, enable ? progressTitle : 0, enable ? progressMessage : 0);
	}

	@Override
	@Deprecated
	public void processOnRequestSuccessfullyFinished(int requestID, int resultCode, Bundle resultData) {
	}

	@Override
	@Deprecated
	public void processOnRequestUnSuccessfullyFinished(int requestID, int resultCode, Bundle resultData) {
	}

	@Override
	public boolean isEnableProcessingCommonErrorTypes(int requestID) {
		return true;
	}

	@Override
	public void onRequestSuccessful(int requestID, int resultCode, Bundle resultData) {
		// subclasses override this to handle request results
	}

	@Override
	public void onRequestFailed(int requestID, int resultCode, Bundle resultData) {
		// subclasses override this to handle request results
	}
}
