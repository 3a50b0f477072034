/*
 * One layout serves two modes, chosen by a boolean extra on the intent. In first sign-in mode a
 * user name field is shown; in password-reset mode it is hidden and no user name is sent. Save
 * checks the fields locally, then sends the credential change through the base LoginStepFragment's
 * follow. The completion hook passes the intent's extras on to the next activity and finishes this
 * one, and a 400 result becomes a not-accepted message.
 */
package com.jalvono.delphi.obu.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.settings.UserCredential;
import com.jalvono.delphi.obu.ui.DelphiActivity;

/**
 * The first-time credential update screen's content: on the first sign-in the user chooses a new
 * password and, optionally, a new user name; when the activity's intent says
 * "passwordChangeRequired" (the password was reset) only a new password. Once the cloud has
 * changed the credentials, the first-time experience follows.
 */
public class FirstTimeCredentialUpdaterFragment extends LoginStepFragment {

    /**
     * Package visible so the activity that starts this screen can set the flag; when absent it
     * reads as false, which is the first sign-in mode.
     */
    static final String EXTRA_PASSWORD_CHANGE_REQUIRED = "passwordChangeRequired";

    private EditText username;
    private EditText currentPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    public FirstTimeCredentialUpdaterFragment() {
        super(R.string.obu__dialog_credentialUpdate_saving);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obu__first_time_credential_updater_content, container, false);
        username = (EditText) view.findViewById(R.id.obu__credential_update_username);
        currentPassword = (EditText) view.findViewById(R.id.obu__credential_update_current_password);
        newPassword = (EditText) view.findViewById(R.id.obu__credential_update_new_password);
        confirmPassword = (EditText) view.findViewById(R.id.obu__credential_update_confirm_password);

        TextView text = (TextView) view.findViewById(R.id.obu__credential_update_text);
        // The mode is read from the intent each time it is needed, here and in save, so both
        // always agree.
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

    private boolean isPasswordChangeRequired() {
        return getActivity().getIntent().getBooleanExtra(EXTRA_PASSWORD_CHANGE_REQUIRED, false);
    }

    private void save() {
        String current = currentPassword.getText().toString();
        String password = newPassword.getText().toString();
        // Checks run in order: an empty current or new password first, then a confirmation that
        // differs, such as "abc" against "abd". Only when both pass is anything sent.
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(password)) {
            showError(getString(R.string.obu__dialog_credentialUpdate_passwordsRequired));
        } else if (!password.equals(confirmPassword.getText().toString())) {
            showError(getString(R.string.obu__dialog_credentialUpdate_passwordsDiffer));
        } else {
            // In reset mode no user name is read, even if the hidden field holds text.
            String newUsername = isPasswordChangeRequired() ? null : username.getText().toString().trim();
            // A blank or whitespace-only user name becomes null, so no new name is sent.
            UserCredential credential = new UserCredential(TextUtils.isEmpty(newUsername) ? null : newUsername, current, password);
            String userId = ((DelphiActivity) getActivity()).getAuthenticatedUserId();
            // The flag is true on the first sign-in and false in reset mode.
            follow(requestHelper.setUserCredential(userId, credential, !isPasswordChangeRequired()));
        }
    }

    @Override
    protected void onStepDone() {
        Bundle extras = getActivity().getIntent().getExtras();
        // The extras, or an empty bundle, go on to whatever startNextActivity opens; finishing
        // removes this screen from the back stack.
        FirstTimeCredentialUpdaterActivity.startNextActivity(getActivity(), extras != null ? extras : new Bundle());
        getActivity().finish();
    }

    @Override
    protected String failureMessage(int resultCode) {
        // Only 400 gets this screen's own message; every other code returns null.
        return resultCode == 400 ? getString(R.string.obu__dialog_credentialUpdate_notAccepted) : null;
    }
}
