/*
 * Requests a secure single-sign-on token for a user by sending the user id, this installation's id
 * and an RSA public key (Base64, taken from the request) to a REST endpoint. On a 200 answer with
 * a non-null profile, the profile is written to the database under that user id. The status code
 * and message go back through the callback in every case. process stores the user id in a field
 * and updateSSOTokenToDB reads it from there, so that method relies on process having run first on
 * this instance.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.ContentResolver;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.IvoxSSOTokenDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.IvoxSecureSSOTokenRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.model.status.IvoxSecureSSOTokenRequest;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class IvoxSecureSSOProcessor implements Processor {
	private IvoxSecureSSOTokenRestMethodFactory ivoxSecureSSOTokenRestMethodFactory;
	private IvoxSSOTokenDBWriter ivoxSSOTokenDBWriter;
	private String userId;
	private AppConfigurationManager appConfigurationManager;
	private ContentResolver contentResolver;
	
	@Inject
	public IvoxSecureSSOProcessor(IvoxSecureSSOTokenRestMethodFactory ivoxSecureSSOTokenRestMethodFactory, IvoxSSOTokenDBWriter ivoxSSOTokenDBWriter,  
			AppConfigurationManager appConfigurationManager, ContentResolver contentResolver) {
		this.ivoxSecureSSOTokenRestMethodFactory = ivoxSecureSSOTokenRestMethodFactory;
		this.ivoxSSOTokenDBWriter = ivoxSSOTokenDBWriter;
		this.appConfigurationManager = appConfigurationManager;
		this.contentResolver = contentResolver;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
		// A missing key yields null, which then goes into both the token request body and the
		// factory call.
		userId = requestData.getString("com.jalvono.delphi.obu.extra.userProfile.userId");
		String delphiAppId = appConfigurationManager.getInstallationId();
		String publicKey = requestData.getString("com.jalvono.delphi.obu.extra.rsaPublicKeyBase64");
		IvoxSecureSSOTokenRequest tokenReq = new IvoxSecureSSOTokenRequest(userId, delphiAppId, publicKey);
		final RestMethod ivoxSSOTokenRestMethod = ivoxSecureSSOTokenRestMethodFactory.create(userId, tokenReq);
		final RestMethodResult<UserProfileInfo> result = ivoxSSOTokenRestMethod.execute();
		
		if (result.getStatusCode() == 200) {
			updateSSOTokenToDB(result.getResource());			
		} 
		
		return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
	}

	/**
	 * A 200 reply whose resource is null leaves the database untouched.
	 */
	private void updateSSOTokenToDB(UserProfileInfo profileInfo) {
		if(profileInfo != null) {
			ivoxSSOTokenDBWriter.save(userId, profileInfo);			
		}
	}
	
}
