/*
 * Fetches the latest location of each of a user's vehicles through DelphiRestMethod's hooks: a
 * path filled with the user id, a bodiless GET, and a parse of the JSON array into a list that is
 * wrapped in VehicleLocations. One instance serves one user and is made by
 * VehicleLocationsGetRestMethodFactory.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationGsonBuilder;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocations;

import java.net.URI;
import java.util.List;

/**
 * Sends a GET for the latest location of each of the user's vehicles; the reply is a JSON array
 * of locations, read into VehicleLocations.
 */
public class VehicleLocationsGetRestMethod extends DelphiRestMethod<VehicleLocations> {

    /**
     * Template injected as VehicleLocationsResourcePath; only its {userId} placeholder is filled.
     */
    private final String resourcePathUri;
    private final String userId;

    @Inject
    public VehicleLocationsGetRestMethod(RestClient restClient,
                                         SessionManager sessionManager,
                                         HeaderConfigurator headerConfigurator,
                                         ServerErrorHelper serverErrorHelper,
                                         UserConfigurationManager userConfigurationManager,
                                         @Named("VehicleLocationsResourcePath") String resourcePathUri,
                                         @Assisted("userId") String userId) {
        super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
        this.resourcePathUri = resourcePathUri;
        this.userId = userId;
    }

    @Override
    protected String getLogTag() {
        return VehicleLocationsGetRestMethod.class.getSimpleName();
    }

    /**
     * The TypeToken subclass keeps the element type List<VehicleLocation> at run time, which a
     * class literal cannot do, so Gson builds VehicleLocation objects instead of maps. A reply of
     * [] gives an empty list, and a JSON null gives a null list inside VehicleLocations.
     */
    @Override
    protected VehicleLocations parseResponseBody(String responseBody) {
        List<VehicleLocation> locations = VehicleLocationGsonBuilder.build().fromJson(responseBody,
                new TypeToken<List<VehicleLocation>>() { }.getType());
        return new VehicleLocations(locations);
    }

    /**
     * String.replace throws NullPointerException for a null userId, so the id must be set; a user
     * id of "5" turns "/users/{userId}/locations" into "/users/5/locations".
     */
    @Override
    protected URI buildURI() {
        return URI.create(resourcePathUri.replace("{userId}", userId));
    }

    @Override
    protected Request buildRequest(URI requestUri) {
        return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
    }
}
