/*
 * Has no logic of its own: it inflates the forgot-username layout and gives the base activity its
 * analytics screen name.
 */
package com.jalvono.delphi.obu.ui.login;

import android.os.Bundle;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.DelphiActivity;

public class ForgotUsernameActivity extends DelphiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.obu__forgot_username);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Forgot Username Screen";
    }

}
