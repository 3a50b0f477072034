package com.jalvono.delphi.obu.ui.map.staticmap;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.status.PlaceUpdater;

import roboguice.util.Ln;

/**
 * Keeps a vehicle's static map image (the dashboard's map thumbnail) up to date: once it knows the
 * image size, the vehicle's location and the stored map, it requests a new thumbnail
 * (requestMapThumbnail) when the stored map shows another place than the vehicle's location or was
 * drawn in another locale than the app's. Each thumbnail is requested once.
 */
public class StaticMapUpdater extends PlaceUpdater {

    /**
     * Zoom level of the thumbnails: streets around the vehicle.
     */
    static final int ZOOM_LEVEL = 15;

    private int width;
    private int height;

    @Inject
    public StaticMapUpdater(DelphiRequestHelper requestHelper, AppConfigurationManager appConfigurationManager) {
        super(requestHelper, appConfigurationManager);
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
     * The place the stored map shows; 0,0 when there is no stored map.
     */
    public void setMapLocation(LatLon mapLocation) {
        setStoredLocation(mapLocation);
    }

    /**
     * The locale the stored map was drawn in.
     */
    public void setMapLocale(String mapLocale) {
        setStoredLocale(mapLocale);
    }

    @Override
    protected String requestDetail() {
        return width > 0 && height > 0 ? "," + width + "x" + height : null;
    }

    @Override
    protected void request(String description) {
        Ln.d("requesting static map of vehicle %s: %s", vehicleId, description);
        requestHelper.requestMapThumbnail(new MapThumbnailParam(vehicleId, vehicleLocation.latitude,
                vehicleLocation.longitude, ZOOM_LEVEL, width, height));
    }
}
