/*
 * Loads the profile for the user id in the request from the cloud. Only on HTTP 200 with a body
 * does it store the profile and copy its measurement system, time format and default map
 * coordinates into UserConfigurationManager. It builds its own extra Bundle, which holds a server
 * error only when the result carries one, and returns the callback's Bundle for the status and
 * message.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.UserProfileInfoDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.UserProfileInfoGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

/**
 * Fetches the user's profile (worker code 9, extra "com.jalvono.delphi.obu.extra.userId"). On
 * success the profile is stored (its EULA and credential flags steer the screens after login) and
 * its measurement system, time format and default map position become the user's settings.
 */
public class UserProfileInfoGetProcessor implements Processor {

    /**
     * Key of the one extra this processor reads.
     */
    static final String EXTRA_USER_ID = "com.jalvono.delphi.obu.extra.userId";

    private final UserProfileInfoGetRestMethodFactory userProfileInfoGetRestMethodFactory;
    private final UserProfileInfoDBWriter userProfileInfoDBWriter;
    private final UserConfigurationManager userConfigurationManager;

    @Inject
    public UserProfileInfoGetProcessor(UserProfileInfoGetRestMethodFactory userProfileInfoGetRestMethodFactory,
                                       UserProfileInfoDBWriter userProfileInfoDBWriter,
                                       UserConfigurationManager userConfigurationManager) {
        this.userProfileInfoGetRestMethodFactory = userProfileInfoGetRestMethodFactory;
        this.userProfileInfoDBWriter = userProfileInfoDBWriter;
        this.userConfigurationManager = userConfigurationManager;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString(EXTRA_USER_ID);
        RestMethodResult<UserProfileInfo> result = userProfileInfoGetRestMethodFactory.create(userId).execute();
        UserProfileInfo profile = result.getResource();
        // Only exactly 200 counts; any other 2xx status, or a 200 without a body, leaves the
        // stored profile and the settings untouched.
        if (result.getStatusCode() == HttpURLConnection.HTTP_OK && profile != null) {
            // The profile is stored under the user it was asked for.
            profile.userId = Long.parseLong(userId);
            userProfileInfoDBWriter.updateUserProfileInfo(profile);
            // TextUtils.isEmpty is true for null and for an empty value, so the current
            // measurement system is kept when the profile lacks one.
            if (!TextUtils.isEmpty(profile.measurementSystem)) {
                userConfigurationManager.setMeasurementSystem(profile.measurementSystem);
            }
            // This is applied without a check, so a null time format from the profile is passed on
            // as it is.
            userConfigurationManager.setTimeFormat(profile.timeFormat);
            if (profile.defaultMapCoordinates != null) {
                userConfigurationManager.setUnknownMapCoordinates(profile.defaultMapCoordinates);
            }
        }
        // The extra is never null; it stays empty unless a server error is bundled.
        Bundle extra = new Bundle();
        // The cast is guarded by instanceof; other result types send no server error.
        if (result instanceof DelphiRestMethodResult && ((DelphiRestMethodResult<UserProfileInfo>) result).getServerError() != null) {
            RequestHelperUtil.bundleServerError(extra, ((DelphiRestMethodResult<UserProfileInfo>) result).getServerError());
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), extra);
    }
}
