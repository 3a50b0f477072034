package com.jalvono.delphi.obu.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.settings.UserCredential;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiActivity;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

/**
 * The first-time credential update screen's content: on the first sign-in the user chooses a new
 * password and, optionally, a new user name; when the activity's intent says
 * "passwordChangeRequired" (the password was reset) only a new password. Once the cloud has
 * changed the credentials, the first-time experience follows.
 */
public class FirstTimeCredentialUpdaterFragment extends DelphiRoboFragment {

    static final String EXTRA_PASSWORD_CHANGE_REQUIRED = "passwordChangeRequired";
    private static final String KEY_UPDATE_REQUEST_ID = "credentialUpdateRequestId";

    @Inject
    private DelphiRequestHelper requestHelper;

    private int updateRequestId = -1;
    private EditText username;
    private EditText currentPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            updateRequestId = savedInstanceState.getInt(KEY_UPDATE_REQUEST_ID, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obu__first_time_credential_updater_content, container, false);
        username = (EditText) view.findViewById(R.id.obu__credential_update_username);
        currentPassword = (EditText) view.findViewById(R.id.obu__credential_update_current_password);
        newPassword = (EditText) view.findViewById(R.id.obu__credential_update_new_password);
        confirmPassword = (EditText) view.findViewById(R.id.obu__credential_update_confirm_password);

        TextView text = (TextView) view.findViewById(R.id.obu__credential_update_text);
        if (isPasswordChangeRequired()) {
            text.setText(R.string.obu__page_credentialUpdate_passwordResetText);
            username.setVisibility(View.GONE);
        } else {
            text.setText(R.string.obu__page_credentialUpdate_text);
        }

        view.findViewById(R.id.obu__credential_update_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getRequestManager().reTrackAllRequests();
        showProgress(requestHelper.isRequestInProgress(updateRequestId));
    }

    @Override
    public void onPause() {
        super.onPause();
        getRequestManager().stopTrackingAllRequests();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_UPDATE_REQUEST_ID, updateRequestId);
    }

    private boolean isPasswordChangeRequired() {
        return getActivity().getIntent().getBooleanExtra(EXTRA_PASSWORD_CHANGE_REQUIRED, false);
    }

    private void save() {
        String current = currentPassword.getText().toString();
        String password = newPassword.getText().toString();
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(password)) {
            showError(getString(R.string.obu__dialog_credentialUpdate_passwordsRequired));
        } else if (!password.equals(confirmPassword.getText().toString())) {
            showError(getString(R.string.obu__dialog_credentialUpdate_passwordsDiffer));
        } else {
            String newUsername = isPasswordChangeRequired() ? null : username.getText().toString().trim();
            UserCredential credential = new UserCredential(TextUtils.isEmpty(newUsername) ? null : newUsername, current, password);
            String userId = ((DelphiActivity) getActivity()).getAuthenticatedUserId();
            updateRequestId = requestHelper.setUserCredential(userId, credential, !isPasswordChangeRequired());
            showProgress(true);
        }
    }

    @Override
    public void onRequestSuccessful(int requestID, int resultCode, Bundle resultData) {
        if (requestID == updateRequestId) {
            showProgress(false);
            Bundle extras = getActivity().getIntent().getExtras();
            FirstTimeCredentialUpdaterActivity.startNextActivity(getActivity(), extras != null ? extras : new Bundle());
            getActivity().finish();
        }
    }

    @Override
    public void onRequestFailed(int requestID, int resultCode, Bundle resultData) {
        if (requestID == updateRequestId) {
            showProgress(false);
            if (resultCode == 400) {
                showError(getString(R.string.obu__dialog_credentialUpdate_notAccepted));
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
        showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_credentialUpdate_saving);
    }
}
