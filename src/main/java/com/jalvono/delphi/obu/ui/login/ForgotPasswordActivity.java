/*
 * Has no logic of its own: it inflates the forgot-password layout and gives the base activity its
 * analytics screen name.
 */
package com.jalvono.delphi.obu.ui.login;

import android.os.Bundle;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.DelphiActivity;

public class ForgotPasswordActivity extends DelphiActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.obu__forgot_password);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Forgot Password Screen";
    }

}
