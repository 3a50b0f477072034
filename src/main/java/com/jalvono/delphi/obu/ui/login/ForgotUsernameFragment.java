package com.jalvono.delphi.obu.ui.login;

import com.jalvono.delphi.obu.R;

/**
 * The forgot-user-name screen's content: the user enters an email address and the cloud mails the
 * user names registered with it; an unknown address (404) is said so.
 */
public class ForgotUsernameFragment extends ForgotPasswordFragment {

    public ForgotUsernameFragment() {
        resources = new int[] {R.layout.obu__forgot_username_content, R.id.obu__forgot_username_input,
                R.id.obu__forgot_username_send, R.string.obu__dialog_forgotUsername_emailRequired,
                R.string.obu__page_forgotUsername_sent, R.string.obu__dialog_forgotUsername_unknownEmail};
    }

    @Override
    protected int request(String value) {
        return requestHelper.forgotUsername(value);
    }
}
