package com.jalvono.delphi.obu.ui.login;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

/**
 * A login-flow screen's content that sends one request at a time (EULA, first-time credential
 * update, first-time experience, forgotten password or user name): it keeps the request's id over
 * recreation, follows the request while shown, shows the progress dialog while it runs and an
 * error dialog when it fails.
 */
public abstract class LoginStepFragment extends DelphiRoboFragment {

    private static final String KEY_REQUEST_ID = "loginStepRequestId";

    @Inject
    protected DelphiRequestHelper requestHelper;

    private final int progressMessageId;
    private int requestId = -1;

    protected LoginStepFragment(int progressMessageId) {
        this.progressMessageId = progressMessageId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            requestId = savedInstanceState.getInt(KEY_REQUEST_ID, -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getRequestManager().reTrackAllRequests();
        showProgress(requestHelper.isRequestInProgress(requestId));
    }

    @Override
    public void onPause() {
        super.onPause();
        getRequestManager().stopTrackingAllRequests();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_REQUEST_ID, requestId);
    }

    /**
     * Follows the request just sent, with the progress dialog until it ends.
     */
    protected void follow(int requestId) {
        this.requestId = requestId;
        showProgress(true);
    }

    @Override
    public void onRequestSuccessful(int requestID, int resultCode, Bundle resultData) {
        if (requestID == requestId) {
            showProgress(false);
            onStepDone();
        }
    }

    @Override
    public void onRequestFailed(int requestID, int resultCode, Bundle resultData) {
        if (requestID == requestId) {
            showProgress(false);
            String message = failureMessage(resultCode);
            showError(message != null ? message : LoginScreenMessages.failureMessage(getActivity(), resultData));
        }
    }

    /**
     * What the screen does once its request succeeded.
     */
    protected abstract void onStepDone();

    /**
     * The screen's own message for a failed request's code; null: the cloud's or the connection's.
     */
    protected String failureMessage(int resultCode) {
        return null;
    }

    protected void showError(String message) {
        showDialog(AlertDialogFragment.builder(getActivity())
                .title(R.string.obu__common_error)
                .message(message)
                .positive(R.string.obu__common_ok, null)
                .cancellable(true, null)
                .build(), "ALERT_DIALOG");
    }

    private void showProgress(boolean show) {
        showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, progressMessageId);
    }
}
