package com.jalvono.delphi.obu.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvono.delphi.obu.R;

/**
 * The forgot-password screen's content: the user enters a user name and the cloud mails a temporary
 * password; an unknown user name (404) is said so. ForgotUsernameFragment asks the same way with
 * its own views, texts and request.
 */
public class ForgotPasswordFragment extends LoginStepFragment {

    /** The content layout, its input and send views, and the required, sent and unknown texts. */
    protected int[] resources = {R.layout.obu__forgot_password_content, R.id.obu__forgot_password_input,
            R.id.obu__forgot_password_send, R.string.obu__dialog_forgotPassword_usernameRequired,
            R.string.obu__page_forgotPassword_sent, R.string.obu__dialog_forgotPassword_unknownUser};

    private EditText input;

    public ForgotPasswordFragment() {
        super(R.string.obu__dialog_common_sending);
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

    private void send() {
        String value = input.getText().toString().trim();
        if (value.isEmpty()) {
            showError(getString(resources[3]));
        } else {
            follow(request(value));
        }
    }

    protected int request(String value) {
        return requestHelper.forgotPassword(value);
    }

    /**
     * Sent: a note and back to the login page.
     */
    @Override
    protected void onStepDone() {
        Toast.makeText(getActivity(), resources[4], Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    @Override
    protected String failureMessage(int resultCode) {
        return resultCode == 404 ? getString(resources[5]) : null;
    }
}
