/*
 * Handles a location push message for one vehicle in one of two ways. A message with content is
 * parsed with VehicleLocationGsonBuilder and, unless live-tracking polling is running for that
 * vehicle, saved and the refresh date stamped. A null or "null" message instead asks requestHelper
 * for the latest location, and requestListener stamps the refresh date later if that request
 * finishes with status 200. The fields vehicleId, requestId and requestVehicleId carry state
 * between process calls and listener callbacks.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.location.LatestVehicleLocationDbWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationDBWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationGsonBuilder;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleRefreshUtil;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelper;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Date;

import roboguice.util.Ln;

public class VehicleLocationPubNubProcessor implements PubNubProcessor {

    private final VehicleLocationDBWriter vehicleLocationDBWriter;

    private final LatestVehicleLocationDbWriter latestVehicleLocationDbWriter;

    /**
     * Id returned by the most recent getLatestVehicleLocation call; the listener acts only on a
     * finish event with this id, and each new request overwrites it.
     */
    private int requestId;
    private final DelphiRequestHelper requestHelper;
    private final SessionManager sessionManager;
    private final ContentResolver resolver;
    private final DateProvider dateProvider;
    private final SharedPreferences sharedPreferences;
    /**
     * Set on every getVehicleLocation call; updateVehicleRefreshDate keys by whatever value it
     * holds at that moment.
     */
    private long vehicleId;
    /** Vehicle of the last location request made; the listener keys the refresh date by it. */
    private long requestVehicleId;

    @Override
    public void process(String vehicleId, Object rawMsg) {
        // Throws NumberFormatException for an id that is not a decimal long.
        Long vehicleIdLong = Long.parseLong(vehicleId);

        Ln.d("process(vehicleId:%s, rawMsg:%s)", vehicleIdLong, rawMsg != null ? rawMsg.toString() : null);
        VehicleLocation vehicleLocation = getVehicleLocation(vehicleIdLong, rawMsg);
        if (vehicleLocation != null) {
            // While polling runs for this vehicle the pushed location is dropped: nothing is saved
            // and the refresh date stays as it was.
            boolean isVehicleLocationPollingRunning = DelphiObuContent.LiveTrackingContent.isVehiclePolling(resolver, Long.toString(vehicleIdLong));
            if (!isVehicleLocationPollingRunning) {
                vehicleLocationDBWriter.save(vehicleIdLong, vehicleLocation, false);
                updateVehicleRefreshDate(dateProvider.get());
            }
        }
    }

    @Inject
    VehicleLocationPubNubProcessor(VehicleLocationDBWriter vehicleLocationDBWriter, LatestVehicleLocationDbWriter latestVehicleLocationDbWriter, DelphiRequestHelper requestHelper,
                                   SessionManager sessionManager, ContentResolver resolver, SharedPreferences sharedPreferences,
                                   DateProvider dateProvider) {
        this.vehicleLocationDBWriter = vehicleLocationDBWriter;
        this.latestVehicleLocationDbWriter = latestVehicleLocationDbWriter;
        this.requestHelper = requestHelper;
        this.sessionManager = sessionManager;
        this.resolver = resolver;
        this.sharedPreferences = sharedPreferences;
        this.dateProvider = dateProvider;
    }

    private VehicleLocation getVehicleLocation(long vehicleId, Object rawMsg) {
        Ln.d("getVehicleLocation(rawMsg)");
        VehicleLocation vehicleLocation = null;
        this.vehicleId = vehicleId;
        // For an empty message this method returns null after possibly starting a request, so
        // process saves nothing on that path.
        if (rawMsg != null && !rawMsg.toString().equals("null")) {
            vehicleLocation = VehicleLocationGsonBuilder.build().fromJson(rawMsg.toString(), VehicleLocation.class);
        } else {
            long userId = sessionManager.getSessionUserId();
            long obuId = getObuIdForVehicle(vehicleId);
            // A result of 0 means no cursor or no vehicle row, so no request is made and nothing
            // else happens for this message.
            if (obuId > 0) {
                requestId = requestHelper.getLatestVehicleLocation(userId, vehicleId, obuId);
                requestVehicleId = vehicleId;
                // The listener is added for each request made and removes itself only when a
                // matching id finishes.
                requestHelper.addOnRequestFinishedListener(requestListener);
            }
        }
        return vehicleLocation;
    }

    private final RequestHelper.OnRequestFinishedListener requestListener = new RequestHelper.OnRequestFinishedListener() {
        @Override
        public void onRequestFinished(int requestId, int statusCode, Bundle statusData) {
            // Finish events for other requests are ignored and leave the listener registered.
            if (requestId == VehicleLocationPubNubProcessor.this.requestId) {
                requestHelper.removeOnRequestFinishedListener(requestListener);
                if (statusCode == 200) {
                    // Any status other than 200 removes the listener without touching the refresh
                    // date.
                    VehicleRefreshUtil.setRefreshDate(sharedPreferences, String.valueOf(requestVehicleId), dateProvider.get());
                }
            }

        }
    };

    /**
     * Reads configuredObuId from the first vehicle row whose vehicleId matches, and returns 0 when
     * the provider gives no cursor or no row. The finally block closes the cursor both on the
     * return inside try and on the fall-through.
     */
    private long getObuIdForVehicle(long vehicleIdLong) {
        Uri uri = DelphiObuContent.VehicleContent.CONTENT_URI;
        String[] projection = { "configuredObuId" };
        String selection = "vehicleId=?";
        String[] selectionArgs = { String.valueOf(vehicleIdLong) };
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(cursor.getColumnIndex(projection[0]));
                }
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    private void updateVehicleRefreshDate(Date date) {
        VehicleRefreshUtil.setRefreshDate(sharedPreferences, String.valueOf(vehicleId), date);
    }
}
