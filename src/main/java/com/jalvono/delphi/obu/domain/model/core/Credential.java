/*
 * Holds the values sent to the server during authentication. It is built either from explicit
 * arguments or from an Android Bundle whose six extras feed the main constructor. An empty client
 * region is stored as null. toString masks the secret fields, so an instance can be printed
 * without showing them.
 */
package com.jalvono.delphi.obu.domain.model.core;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * This class holds the credentials given to the server during the authentication.
 */
public class Credential {
	/**
	 * user name
	 */
    public String userName;
    /**
     * password
     */
    public String password;
    /**
     * ssoToken
     */
    public String ssoToken;
    /**
     * signature
     */
    public String signature;
    /**
     * ivox app id
     */
    public String ivoxAppId;
    /**
     * client region, null when empty
     */
    public String clientRegion;

    /**
     * Constructors
     */
    public Credential(String userName, String password, String ssoToken, String rsaSignedToken, String ivoxAppId, String clientRegion) {
        this.userName = userName;
        this.password = password;
        this.ssoToken = ssoToken;
        this.signature = rsaSignedToken;
        this.ivoxAppId = ivoxAppId;
        // TextUtils.isEmpty is true for both null and "", so either becomes null. A
        // whitespace-only region such as " " is kept as it is.
        this.clientRegion = TextUtils.isEmpty(clientRegion) ? null : clientRegion;
    }

    public Credential(Bundle bundle) {
    	// Bundle.getString returns null for an absent key, so a missing extra leaves that field
    	// null. The bundle itself must not be null.
    	this(bundle.getString("com.jalvono.delphi.obu.extra.username"),
    			bundle.getString("com.jalvono.delphi.obu.extra.password"),
    			bundle.getString("ssotoken"),
    			bundle.getString("signature"),
    			bundle.getString("ivoxAppId"),
    			bundle.getString("clientRegion"));
    }

    public String toString() {
    	return getLogSafeSting();
    }

	/**
	 * Returns a log safe string representation of a current Credential instance.
	 */
	private String getLogSafeSting() {
	    final StringBuilder stringBuilder = new StringBuilder();
	    stringBuilder.append("Credential{");
	    stringBuilder.append("userName='").append(userName);
	    // Each secret is replaced by a fixed run of asterisks whatever its value, so neither its
	    // length nor whether it was null can be seen. Only userName and clientRegion appear in
	    // clear.
	    stringBuilder.append(" | ").append("password= ").append("*******  ");
	    stringBuilder.append(" | ").append("ssoToken= ").append("*******  ");
	    stringBuilder.append(" | ").append("signature= ").append("******  ");
	    stringBuilder.append(" | ").append("ivoxAppId= ").append("******* ");
	    stringBuilder.append(" | ").append("clientRegion=").append(clientRegion).append('}');
	    return stringBuilder.toString();
	}
}
