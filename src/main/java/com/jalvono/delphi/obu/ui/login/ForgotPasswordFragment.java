package com.jalvono.delphi.obu.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

/**
 * The forgot-password screen's content: the user enters a user name and the cloud mails a temporary
 * password; an unknown user name (404) is said so. ForgotUsernameFragment asks the same way with
 * its own views, texts and request.
 */
public class ForgotPasswordFragment extends DelphiRoboFragment {

    private static final String KEY_REQUEST_ID = "forgotRequestId";

    @Inject
    protected DelphiRequestHelper requestHelper;

    /** The content layout, its input and send views, and the required, sent and unknown texts. */
    protected int[] resources = {R.layout.obu__forgot_password_content, R.id.obu__forgot_password_input,
            R.id.obu__forgot_password_send, R.string.obu__dialog_forgotPassword_usernameRequired,
            R.string.obu__page_forgotPassword_sent, R.string.obu__dialog_forgotPassword_unknownUser};

    private int requestId = -1;
    private EditText input;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            requestId = savedInstanceState.getInt(KEY_REQUEST_ID, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(resources[0], container, false);
        input = (EditText) view.findViewById(resources[1]);
        view.findViewById(resources[2]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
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

    private void send() {
        String value = input.getText().toString().trim();
        if (value.isEmpty()) {
            showError(getString(resources[3]));
        } else {
            requestId = request(value);
            showProgress(true);
        }
    }

    protected int request(String value) {
        return requestHelper.forgotPassword(value);
    }

    /**
     * Sent: a note and back to the login page.
     */
    @Override
    public void onRequestSuccessful(int requestID, int resultCode, Bundle resultData) {
        if (requestID == requestId) {
            showProgress(false);
            Toast.makeText(getActivity(), resources[4], Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    @Override
    public void onRequestFailed(int requestID, int resultCode, Bundle resultData) {
        if (requestID == requestId) {
            showProgress(false);
            if (resultCode == 404) {
                showError(getString(resources[5]));
            } else {
                showError(LoginScreenMessages.failureMessage(getActivity(), resultData));
            }
        }
    }

    private void showError(String message) {
        showDialog(AlertDialogFragment.builder(getActivity())
                .title(R.string.obu__common_error)
                .message(message)
                .positive(R.string.obu__common_ok, null)
                .cancellable(true, null)
                .build(), "ALERT_DIALOG");
    }

    private void showProgress(boolean show) {
        showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_common_sending);
    }
}
