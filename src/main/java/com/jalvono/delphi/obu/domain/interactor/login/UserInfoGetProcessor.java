package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.login.UserInfoDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.UserInfoGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.core.UserConfiguration;
import com.jalvono.delphi.obu.domain.model.core.UserInfo;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;
import com.jalvono.delphi.obu.util.analytics.Tracker;

import java.net.HttpURLConnection;

/**
 * Fetches the user info (worker code 20, extra "com.jalvono.delphi.obu.extra.userId"). On success
 * the user's vehicles, OBUs, configuration entries and keyless-ride pairs are stored (then the OBUs'
 * types, through the OBU type processor), the theme and
 * map provider become the user's settings, the user configuration entry
 * {@link #SHOW_GEOFENCES_ON_MAP} (when present) decides whether maps show geofences, and the
 * tenant goes to the analytics tracker.
 */
public class UserInfoGetProcessor implements Processor {

    static final String EXTRA_USER_ID = "com.jalvono.delphi.obu.extra.userId";

    /** The user configuration entry ("true"/"false") that shows or hides geofences on the maps. */
    public static final String SHOW_GEOFENCES_ON_MAP = "ShowGeofencesOnMap";

    private final UserInfoGetRestMethodFactory userInfoGetRestMethodFactory;
    private final UserInfoDBWriter userInfoDBWriter;
    private final UserConfigurationManager userConfigurationManager;
    private final Tracker tracker;
    private final ObuTypeGetProcessor obuTypeGetProcessor;

    @Inject
    public UserInfoGetProcessor(UserInfoGetRestMethodFactory userInfoGetRestMethodFactory, UserInfoDBWriter userInfoDBWriter,
                                UserConfigurationManager userConfigurationManager, Tracker tracker,
                                ObuTypeGetProcessor obuTypeGetProcessor) {
        this.userInfoGetRestMethodFactory = userInfoGetRestMethodFactory;
        this.userInfoDBWriter = userInfoDBWriter;
        this.userConfigurationManager = userConfigurationManager;
        this.tracker = tracker;
        this.obuTypeGetProcessor = obuTypeGetProcessor;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString(EXTRA_USER_ID);
        RestMethodResult<UserInfo> result = userInfoGetRestMethodFactory.create(userId).execute();
        UserInfo userInfo = result.getResource();
        if (result.getStatusCode() == HttpURLConnection.HTTP_OK && userInfo != null) {
            userInfoDBWriter.save(userId, userInfo);
            obuTypeGetProcessor.process(requestData, new ResultOnlyRequestProcessorCallback());
            userConfigurationManager.setUserTheme(userInfo.theme);
            userConfigurationManager.setMapProvider(userInfo.mapProvider);
            if (userInfo.userConfigurationList != null) {
                for (UserConfiguration configuration : userInfo.userConfigurationList) {
                    if (SHOW_GEOFENCES_ON_MAP.equalsIgnoreCase(configuration.name) && configuration.value != null) {
                        userConfigurationManager.setShowGeofencesOnMap(Boolean.parseBoolean(configuration.value.trim()));
                    }
                }
            }
            tracker.setTenant(userInfo.tenant);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), LoginProcessor.serverErrorBundle(result));
    }
}
