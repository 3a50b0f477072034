/*
 * Runs the eco-drive summary fetch for a request. The vehicle id comes from the request bundle and
 * the user id from the session, and the rest method executes. On a 2xx reply, withLists fills in
 * any missing lists before EcoDriveDbWriter stores the result. The status and any server error go
 * back through the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.ecodrive;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.ecodrive.EcoDriveGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategory;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveScore;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTrip;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.util.ArrayList;

/**
 * Request processor for worker type 64: fetches the eco-drive summary of a vehicle of the
 * signed-in user and, on success, stores it in place of the vehicle's stored one (categories,
 * score history and trips included).
 */
public class EcoDriveProcessor implements Processor {

    private final EcoDriveGetRestMethodFactory restMethodFactory;
    private final EcoDriveDbWriter dbWriter;
    private final SessionManager sessionManager;

    @Inject
    public EcoDriveProcessor(EcoDriveGetRestMethodFactory restMethodFactory, EcoDriveDbWriter dbWriter,
                             SessionManager sessionManager) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
        this.sessionManager = sessionManager;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // Read as a String and passed unchanged to both the rest method and the writer.
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        String userId = String.valueOf(sessionManager.getSessionUserId());

        RestMethodResult<EcoDrive> result = restMethodFactory.create(userId, vehicleId).execute();
        if (ProcessorResults.isSuccessful(result) && result.getResource() != null) {
            // withLists changes the parsed object in place and returns that same object.
            dbWriter.save(vehicleId, withLists(result.getResource()), true);
        }
        // buildExtra adds the server error to the extra only for a failed result that carries one.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }

    /** The summary with an empty list for each list the answer left out, as the writer needs. */
    private static EcoDrive withLists(EcoDrive ecoDrive) {
        // Each absent top-level list becomes an empty ArrayList; lists that are present, even
        // empty ones, are kept as they are.
        if (ecoDrive.categories == null) {
            ecoDrive.categories = new ArrayList<EcoDriveCategory>();
        }
        if (ecoDrive.scoreHistory == null) {
            ecoDrive.scoreHistory = new ArrayList<EcoDriveScore>();
        }
        if (ecoDrive.trips == null) {
            ecoDrive.trips = new ArrayList<EcoDriveTrip>();
        }
        // Runs after the trips check, so the loop always has a list; each trip whose categories is
        // null gets an empty list too.
        for (EcoDriveTrip trip : ecoDrive.trips) {
            if (trip.categories == null) {
                trip.categories = new ArrayList<EcoDriveCategory>();
            }
        }
        return ecoDrive;
    }
}
