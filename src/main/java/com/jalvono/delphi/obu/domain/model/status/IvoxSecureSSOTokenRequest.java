/*
 * Carries a user id, an app id and a public key as three public strings, all set together by the
 * constructor.
 */
package com.jalvono.delphi.obu.domain.model.status;

public class IvoxSecureSSOTokenRequest {

    public String userId;
    public String delphiAppId;
    public String publicKey;

    public IvoxSecureSSOTokenRequest(String userId, String delphiAppId, String publicKey) {
        this.userId = userId;
        this.delphiAppId = delphiAppId;
        this.publicKey = publicKey;
    }
}
