package com.jalvono.delphi.obu.ui.status;

import android.text.TextUtils;

import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.util.LatLonUtil;

/**
 * Keeps what is stored of a vehicle's place (its address, its map image) up to date: once it knows
 * the vehicle's location and what is stored, it asks for it anew when the stored one describes
 * another place or was made in another locale than the app's. Each request is made once.
 */
public abstract class PlaceUpdater {

    protected final DelphiRequestHelper requestHelper;
    private final AppConfigurationManager appConfigurationManager;

    protected String vehicleId;
    protected LatLon vehicleLocation;
    private LatLon storedLocation;
    private boolean storedKnown;
    private String storedLocale;
    private String requested;

    protected PlaceUpdater(DelphiRequestHelper requestHelper, AppConfigurationManager appConfigurationManager) {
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
            storedLocation = null;
            storedKnown = false;
            storedLocale = null;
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
     * The place the stored one describes; 0,0 when none is stored.
     */
    protected synchronized void setStoredLocation(LatLon storedLocation) {
        this.storedLocation = storedLocation;
        this.storedKnown = true;
        updateIfNecessary();
    }

    /**
     * The locale the stored one was made in.
     */
    protected synchronized void setStoredLocale(String storedLocale) {
        this.storedLocale = storedLocale;
        updateIfNecessary();
    }

    protected synchronized void updateIfNecessary() {
        String detail = requestDetail();
        if (TextUtils.isEmpty(vehicleId) || !storedKnown || detail == null || !LatLonUtil.isValidCoordinate(vehicleLocation)) {
            return;
        }
        String appLocale = appConfigurationManager.retrieveAppLocale();
        boolean storedCurrent = LatLonUtil.isValidCoordinate(storedLocation)
                && !LatLonUtil.isMoreThanOneMetreApart(vehicleLocation, storedLocation)
                && TextUtils.equals(appLocale, storedLocale);
        if (storedCurrent) {
            return;
        }
        String request = vehicleLocation.latitude + "," + vehicleLocation.longitude + "," + appLocale + detail;
        if (request.equals(requested)) {
            return;
        }
        requested = request;
        request(request);
    }

    /**
     * What else tells one request from another, appended to location and locale; null while
     * something the request needs is unknown.
     */
    protected String requestDetail() {
        return "";
    }

    /**
     * Asks for the place of the vehicle's location anew; the description is for the log.
     */
    protected abstract void request(String description);
}
