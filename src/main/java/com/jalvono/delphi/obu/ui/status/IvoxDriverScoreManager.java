/*
 * Declares the Ivox driver-score operations: building a launch intent, reading the stored score
 * and SSO token, and RSA-signing that token.
 */
package com.jalvono.delphi.obu.ui.status;

import android.content.Intent;

public interface IvoxDriverScoreManager {

    public Intent createIvoxDriverScoreIntent();

    public String retrieveIvoxDriverScoreJson();

    public String getIvoxSSOToken();

    public String getRsaPublicKeyBase64();

    public String getIvoxSSORsaSignedTokenBase64(String ivoxSSOToken);
    public void forgetRsaKeys();
}
