package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.VehicleAddressDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.domain.model.status.Address;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 22: looks up the street address of a vehicle's location
 * with the map provider's geocoder and stores it as the vehicle's address, with the point it
 * describes and the app's locale. When the geocoder finds no place the address is stored with
 * empty lines, so the same point is not looked up again.
 */
public class VehicleLocationGeocoderProcessor implements Processor {

    private final ReverseGeocoder reverseGeocoder;
    private final VehicleAddressDBWriter vehicleAddressDBWriter;
    private final AppConfigurationManager appConfigurationManager;

    @Inject
    public VehicleLocationGeocoderProcessor(ReverseGeocoder reverseGeocoder, VehicleAddressDBWriter vehicleAddressDBWriter,
                                            AppConfigurationManager appConfigurationManager) {
        this.reverseGeocoder = reverseGeocoder;
        this.vehicleAddressDBWriter = vehicleAddressDBWriter;
        this.appConfigurationManager = appConfigurationManager;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        LatLon location = requestData.getParcelable("com.jalvono.delphi.obu.extra.latLon");
        // The second argument of reverseGeocodeVehicleLocation names the vehicle the address is
        // for.
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.addressWidget");
        if (location == null || vehicleId == null) {
            throw new IllegalArgumentException("A location and a vehicle id are required: " + location + ", " + vehicleId);
        }

        RestMethodResult<GeocoderResults> result = reverseGeocoder.reverseGeocode(location);
        if (result.getStatusCode() == 200 && result.getResource() != null) {
            GeocoderResult place = result.getResource().first();
            Address address = new Address(location.latitude, location.longitude, appConfigurationManager.retrieveAppLocale(),
                    place != null ? place.addressNumberStreet : "", place != null ? place.addressCityState : "");
            vehicleAddressDBWriter.save(vehicleId, address);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
