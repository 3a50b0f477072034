package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.RecentTripVehicleLocationContent;
import com.jalvono.delphi.obu.data.db.status.RecentTripsGeocoderDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.RecentTripGeoPointsParcelable;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Request processor for worker type 24: looks up the addresses of a trip's start and end points
 * (those given) with the map provider's geocoder and stores them on the trip's locations. A
 * point the geocoder finds no place for gets empty address lines. The first failed lookup ends
 * the request with its status, and nothing is stored.
 */
public class RecentTripsGeocoderProcessor implements Processor {

    private final ReverseGeocoder reverseGeocoder;
    private final RecentTripsGeocoderDBWriter recentTripsGeocoderDBWriter;

    @Inject
    public RecentTripsGeocoderProcessor(ReverseGeocoder reverseGeocoder, RecentTripsGeocoderDBWriter recentTripsGeocoderDBWriter) {
        this.reverseGeocoder = reverseGeocoder;
        this.recentTripsGeocoderDBWriter = recentTripsGeocoderDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        RecentTripGeoPointsParcelable points = requestData.getParcelable("com.jalvono.delphi.obu.extra.recentTripGeoPoints");
        if (points == null) {
            throw new IllegalArgumentException("No trip points to look up");
        }
        recentTripsGeocoderDBWriter.setVehicleId(points.vehicleId);
        recentTripsGeocoderDBWriter.setIgnitionCycleId(points.ignitionCycleId);

        LatLon[] locations = { points.startLocation, points.endLocation };
        String[] locationTypes = { RecentTripVehicleLocationContent.LOCATION_TYPE_START,
                RecentTripVehicleLocationContent.LOCATION_TYPE_END };
        for (int i = 0; i < locations.length; i++) {
            if (locations[i] == null) {
                continue;
            }
            RestMethodResult<GeocoderResults> result = reverseGeocoder.reverseGeocode(locations[i]);
            if (result.getStatusCode() != 200 || result.getResource() == null) {
                return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
            }
            GeocoderResult place = result.getResource().first();
            recentTripsGeocoderDBWriter.addBatch(place != null ? place : new GeocoderResult("", "", "", 0, 0), locationTypes[i]);
        }
        recentTripsGeocoderDBWriter.saveBatch();
        return callback.send(200, "", null);
    }
}
