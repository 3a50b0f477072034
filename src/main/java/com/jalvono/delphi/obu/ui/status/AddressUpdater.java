package com.jalvono.delphi.obu.ui.status;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;

import roboguice.util.Ln;

/**
 * Keeps the dashboard's vehicle address up to date: once it knows the vehicle's location and the
 * stored address, it asks for a reverse geocode of the location (reverseGeocodeVehicleLocation)
 * when the stored address describes another place or was looked up in another locale than the
 * app's. Each location is looked up once.
 */
public class AddressUpdater extends PlaceUpdater {

    @Inject
    public AddressUpdater(DelphiRequestHelper requestHelper, AppConfigurationManager appConfigurationManager) {
        super(requestHelper, appConfigurationManager);
    }

    /**
     * The place the stored address describes; 0,0 when there is no stored address.
     */
    public void setAddressLocation(LatLon addressLocation) {
        setStoredLocation(addressLocation);
    }

    /**
     * The locale the stored address was looked up in.
     */
    public void setAddressLocale(String addressLocale) {
        setStoredLocale(addressLocale);
    }

    @Override
    protected void request(String description) {
        Ln.d("requesting address of vehicle %s: %s", vehicleId, description);
        requestHelper.reverseGeocodeVehicleLocation(new LatLon(vehicleLocation.latitude, vehicleLocation.longitude), vehicleId);
    }
}
