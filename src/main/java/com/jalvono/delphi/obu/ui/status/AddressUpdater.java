package com.jalvono.delphi.obu.ui.status;

import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.util.LatLonUtil;

import roboguice.util.Ln;

/**
 * Keeps the dashboard's vehicle address up to date: once it knows the vehicle's location and the
 * stored address, it asks for a reverse geocode of the location (reverseGeocodeVehicleLocation)
 * when the stored address describes another place or was looked up in another locale than the
 * app's. Each location is looked up once.
 */
public class AddressUpdater {

    private final DelphiRequestHelper requestHelper;
    private final AppConfigurationManager appConfigurationManager;

    private String vehicleId;
    private LatLon vehicleLocation;
    private LatLon addressLocation;
    private boolean addressKnown;
    private String addressLocale;
    private String requested;

    @Inject
    public AddressUpdater(DelphiRequestHelper requestHelper, AppConfigurationManager appConfigurationManager) {
        this.requestHelper = requestHelper;
        this.appConfigurationManager = appConfigurationManager;
    }

    /**
     * Starts over for the vehicle: what is known of another vehicle is forgotten.
     */
    public synchronized void setVehicleId(String vehicleId) {
        if (!TextUtils.equals(this.vehicleId, vehicleId)) {
            this.vehicleId = vehicleId;
            vehicleLocation = null;
            addressLocation = null;
            addressKnown = false;
            addressLocale = null;
            requested = null;
        }
    }

    /**
     * The vehicle's location; 0,0 when it has none.
     */
    public synchronized void setVehicleLocation(LatLon vehicleLocation) {
        this.vehicleLocation = vehicleLocation;
        updateIfNecessary();
    }

    /**
     * The place the stored address describes; 0,0 when there is no stored address.
     */
    public synchronized void setAddressLocation(LatLon addressLocation) {
        this.addressLocation = addressLocation;
        this.addressKnown = true;
        updateIfNecessary();
    }

    /**
     * The locale the stored address was looked up in.
     */
    public synchronized void setAddressLocale(String addressLocale) {
        this.addressLocale = addressLocale;
        updateIfNecessary();
    }

    private void updateIfNecessary() {
        if (TextUtils.isEmpty(vehicleId) || !addressKnown || !LatLonUtil.isValidCoordinate(vehicleLocation)) {
            return;
        }
        String appLocale = appConfigurationManager.retrieveAppLocale();
        boolean addressCurrent = LatLonUtil.isValidCoordinate(addressLocation)
                && !LatLonUtil.isMoreThanOneMetreApart(vehicleLocation, addressLocation)
                && TextUtils.equals(appLocale, addressLocale);
        if (addressCurrent) {
            return;
        }
        String request = vehicleLocation.latitude + "," + vehicleLocation.longitude + "," + appLocale;
        if (request.equals(requested)) {
            return;
        }
        requested = request;
        Ln.d("requesting address of vehicle %s: %s", vehicleId, request);
        requestHelper.reverseGeocodeVehicleLocation(new LatLon(vehicleLocation.latitude, vehicleLocation.longitude), vehicleId);
    }
}
