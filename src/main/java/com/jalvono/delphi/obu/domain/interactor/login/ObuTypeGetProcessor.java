/*
 * Reads the user id from the request bundle, runs the OBU-type rest method once for it, and stores
 * the returned types only when the cloud answers 200 with a body. Whatever happens, the cloud's
 * status, its message and the extra bundle from LoginProcessor.serverErrorBundle go back through
 * the callback. UserInfoGetProcessor also runs this processor directly, right after saving the
 * user info, and passes its own request bundle along.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.login.ObuTypeDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.ObuTypeGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.core.ObuTypes;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

/**
 * Fetches the types of the user's OBUs (worker code 48, extra
 * "com.jalvono.delphi.obu.extra.userId") and stores them, so the dashboard knows which OBUs are
 * premium devices.
 */
public class ObuTypeGetProcessor implements Processor {

    /**
     * This must stay equal to UserInfoGetProcessor's user-id key, because that processor hands its
     * own bundle to this one.
     */
    static final String EXTRA_USER_ID = "com.jalvono.delphi.obu.extra.userId";

    private final ObuTypeGetRestMethodFactory obuTypeGetRestMethodFactory;
    private final ObuTypeDbWriter obuTypeDbWriter;

    @Inject
    public ObuTypeGetProcessor(ObuTypeGetRestMethodFactory obuTypeGetRestMethodFactory, ObuTypeDbWriter obuTypeDbWriter) {
        this.obuTypeGetRestMethodFactory = obuTypeGetRestMethodFactory;
        this.obuTypeDbWriter = obuTypeDbWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString(EXTRA_USER_ID);
        RestMethodResult<ObuTypes> result = obuTypeGetRestMethodFactory.create(userId).execute();
        // A 200 without a body stores nothing but is still reported as 200.
        if (result.getStatusCode() == HttpURLConnection.HTTP_OK && result.getResource() != null) {
            obuTypeDbWriter.save(result.getResource());
        }
        // The status goes back unchanged, so a failed fetch leaves the stored types as they were.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), LoginProcessor.serverErrorBundle(result));
    }
}
