package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.UserCredentialDbWriter;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.ChangePasswordRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.settings.UserCredential;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 28: changes the user's credentials at the cloud. On success
 * the stored profile no longer asks for a password change, and after the first-time update it
 * records that update as complete. A request without the current or the new password is
 * refused with 400 before anything is sent.
 */
public class ChangePasswordProcessor implements Processor {

    private final ChangePasswordRestMethodFactory restMethodFactory;
    private final UserCredentialDbWriter dbWriter;
    private final Gson gson = new Gson();

    @Inject
    public ChangePasswordProcessor(ChangePasswordRestMethodFactory restMethodFactory, UserCredentialDbWriter dbWriter) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        UserCredential credential = gson.fromJson(requestData.getString("com.jalvono.delphi.obu.extra.userCredential"),
                UserCredential.class);
        boolean firstTimeCredentialUpdate = requestData.getBoolean("com.jalvono.delphi.obu.extra.firstTimeCredentialUpdate");
        if (credential == null || TextUtils.isEmpty(credential.currentPassword) || TextUtils.isEmpty(credential.newPassword)) {
            return callback.send(400, null, null);
        }

        RestMethodResult<EmptyResource> result = restMethodFactory.create(userId, credential).execute();
        if (ProcessorResults.isSuccessful(result)) {
            dbWriter.credentialChanged(userId, firstTimeCredentialUpdate);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }
}
