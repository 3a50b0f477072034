package com.jalvono.delphi.obu.ui.map.staticmap;

import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.util.LatLonUtil;

import roboguice.util.Ln;

/**
 * Keeps a vehicle's static map image (the dashboard's map thumbnail) up to date: once it knows the
 * image size, the vehicle's location and the stored map, it requests a new thumbnail
 * (requestMapThumbnail) when the stored map shows another place than the vehicle's location or was
 * drawn in another locale than the app's. Each thumbnail is requested once.
 */
public class StaticMapUpdater {

    /**
     * Zoom level of the thumbnails: streets around the vehicle.
     */
    static final int ZOOM_LEVEL = 15;

    private final DelphiRequestHelper requestHelper;
    private final AppConfigurationManager appConfigurationManager;

    private String vehicleId;
    private int width;
    private int height;
    private LatLon vehicleLocation;
    private LatLon mapLocation;
    private boolean mapKnown;
    private String mapLocale;
    private String requested;

    @Inject
    public StaticMapUpdater(DelphiRequestHelper requestHelper, AppConfigurationManager appConfigurationManager) {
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
            mapLocation = null;
            mapKnown = false;
            mapLocale = null;
            requested = null;
        }
    }

    /**
     * The size of the image on the page, in pixels.
     */
    public synchronized void setImageDimensions(int width, int height) {
        this.width = width;
        this.height = height;
        updateIfNecessary();
    }

    /**
     * The vehicle's location; 0,0 when it has none.
     */
    public synchronized void setVehicleLocation(LatLon vehicleLocation) {
        this.vehicleLocation = vehicleLocation;
        updateIfNecessary();
    }

    /**
     * The place the stored map shows; 0,0 when there is no stored map.
     */
    public synchronized void setMapLocation(LatLon mapLocation) {
        this.mapLocation = mapLocation;
        this.mapKnown = true;
        updateIfNecessary();
    }

    /**
     * The locale the stored map was drawn in.
     */
    public synchronized void setMapLocale(String mapLocale) {
        this.mapLocale = mapLocale;
        updateIfNecessary();
    }

    private void updateIfNecessary() {
        if (TextUtils.isEmpty(vehicleId) || width <= 0 || height <= 0 || !mapKnown
                || !LatLonUtil.isValidCoordinate(vehicleLocation)) {
            return;
        }
        String appLocale = appConfigurationManager.retrieveAppLocale();
        boolean mapCurrent = LatLonUtil.isValidCoordinate(mapLocation)
                && !LatLonUtil.isMoreThanOneMetreApart(vehicleLocation, mapLocation)
                && TextUtils.equals(appLocale, mapLocale);
        if (mapCurrent) {
            return;
        }
        String request = vehicleLocation.latitude + "," + vehicleLocation.longitude + "," + appLocale + "," + width + "x" + height;
        if (request.equals(requested)) {
            return;
        }
        requested = request;
        Ln.d("requesting static map of vehicle %s: %s", vehicleId, request);
        requestHelper.requestMapThumbnail(new MapThumbnailParam(vehicleId, vehicleLocation.latitude,
                vehicleLocation.longitude, ZOOM_LEVEL, width, height));
    }
}
