/*
 * Sends a user profile update to the server and mirrors a successful result locally. process
 * builds a UserProfileInfo from the input Bundle, takes the user id from its own extra key, and
 * executes the REST method, waiting for its result. On HTTP 200 the returned resource is written
 * to the database, its measurement system is copied to user configuration, and
 * ClearVehicleRefreshDatesService is dispatched.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.UserProfileInfoDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.UserProfileInfoSetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.vehicle.ClearVehicleRefreshDatesService;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

public class UserProfileInfoSetProcessor implements Processor {

    private Context context;
    private UserProfileInfoSetRestMethodFactory userProfileInfoSetRestMethodFactory;
    private UserProfileInfoDBWriter userProfileInfoDBWriter;
    private UserConfigurationManager userConfigurationManager;

    @Inject
    public UserProfileInfoSetProcessor(final Context context, final UserProfileInfoSetRestMethodFactory userProfileInfoSetRestMethodFactory,
                                       UserProfileInfoDBWriter userProfileInfoDBWriter, UserConfigurationManager userConfigurationManager) {
        this.context = context;
        this.userProfileInfoSetRestMethodFactory = userProfileInfoSetRestMethodFactory;
        this.userProfileInfoDBWriter = userProfileInfoDBWriter;
        this.userConfigurationManager = userConfigurationManager;
    }

    @Override
    public Bundle process(Bundle input, RequestProcessorCallback processorCallback) {
        UserProfileInfo userProfileInfo = new UserProfileInfo(input);
        String userId = input.getString("com.jalvono.delphi.obu.extra.userProfile.userId");
        // Bundle.getString gives null when the extra is absent, and that null is passed to the
        // factory as is.
        RestMethod<UserProfileInfo> userProfileInfoSetRestMethod = userProfileInfoSetRestMethodFactory.create(userId, userProfileInfo);
        RestMethodResult<UserProfileInfo> result = userProfileInfoSetRestMethod.execute();
        if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
            userProfileInfoDBWriter.updateUserProfileInfo(result.getResource());
            // A null or empty measurement system keeps the current configured value instead of
            // overwriting it.
            if (!TextUtils.isEmpty(result.getResource().measurementSystem)) {
                userConfigurationManager.setMeasurementSystem(result.getResource().measurementSystem);
            }
            // Stored refresh dates are cleared only after a successful update.
            ClearVehicleRefreshDatesService.dispatch(context);
        }
        // The callback result is returned for every status code, success or not, with no data
        // bundle attached.
        return processorCallback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }

}
