/*
 * Refreshes one vehicle's status from the server and chains follow-up work that depends on it. It
 * fetches a vehicle snapshot. On a 200 answer it fetches new trouble-code definitions when the
 * catalog version or app locale differs from the stored catalog, records the refresh time, saves
 * the snapshot and its eco-drive values, and then fetches geofences for the vehicle. The
 * definitions and geofence fetches run synchronously through processors taken from providers. Each
 * step's status is wrapped into a bundle and appended to resultBundleList, and the caller's
 * callback gets one code and message derived from that list.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveDbWriter;
import com.jalvono.delphi.obu.data.db.status.VehicleInfoDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.VehicleInfoGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.location.GeofencesGetProcessorProvider;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleRefreshUtil;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTypes;
import com.jalvono.delphi.obu.domain.model.status.DTCCatalog;
import com.jalvono.delphi.obu.domain.model.status.VehicleSnapshot;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Domain level request processor that retrieves vehicle diagnostics information from the vehicle.
 *
 */
public class VehicleInfoGetProcessor implements Processor {
    private AppConfigurationManager appConfigurationManager;

    private final GeofencesGetProcessorProvider geofencesGetProcessorProvider;
    private DTCDefinitionsGetProcessorProvider dtcDefinitionsGetProcessorProvider;
    private final VehicleInfoGetRestMethodFactory vehicleInfoGetRestMethodFactory;
    private final VehicleInfoDBWriter vehicleInfoDBWriter;
    private final EcoDriveDbWriter ecoDriveDBWriter;
    private final DateProvider dateProvider;
    private final SharedPreferences sharedPreferences;
    private ContentResolver contentResolver;

    /**
     * Collects one status bundle per step that process performs: the snapshot fetch, plus the
     * definitions and geofence fetches when they run. buildFinalCallback reduces these to a single
     * result.
     */
    private final List<Bundle> resultBundleList = new ArrayList<Bundle>();

    /**
     * Guice-injectable constructor so that Guice will see to it that the dependencies will be injected well.
     */
    @Inject
    public VehicleInfoGetProcessor(
            AppConfigurationManager appConfigurationManager,
            GeofencesGetProcessorProvider geofencesGetProcessorProvider,
            DTCDefinitionsGetProcessorProvider dtcDefinitionsGetProcessorProvider,
            VehicleInfoGetRestMethodFactory vehicleInfoGetRestMethodFactory,
            VehicleInfoDBWriter vehicleInfoDBWriter,
            EcoDriveDbWriter ecoDriveDBWriter,
            DateProvider dateProvider,
            SharedPreferences sharedPreferences,
            ContentResolver contentResolver) {
        this.appConfigurationManager = appConfigurationManager;
        this.geofencesGetProcessorProvider = geofencesGetProcessorProvider;
        this.dtcDefinitionsGetProcessorProvider = dtcDefinitionsGetProcessorProvider;
        this.vehicleInfoGetRestMethodFactory = vehicleInfoGetRestMethodFactory;
        this.vehicleInfoDBWriter = vehicleInfoDBWriter;
        this.ecoDriveDBWriter = ecoDriveDBWriter;
        this.dateProvider = dateProvider;
        this.sharedPreferences = sharedPreferences;
        this.contentResolver = contentResolver;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // Ids are read as longs, so a missing key reads as 0. They are then turned into strings
        // for the REST factory and the geofence request.
        Long uId = requestData.getLong("com.jalvono.delphi.obu.extra.userId");
        Long vId = requestData.getLong("com.jalvono.delphi.obu.extra.vehicleId");
        // The locale comes from the app configuration, not from the request. It is both compared
        // with the stored catalog and sent with a definitions fetch.
        String languageCode = appConfigurationManager.retrieveAppLocale();
        String vehicleId = String.valueOf(vId);
        String userId = String.valueOf(uId);
        final RestMethod<VehicleSnapshot> vehicleInfoGetRestMethod = vehicleInfoGetRestMethodFactory.create(userId, vehicleId);

        RestMethodResult<VehicleSnapshot> result = vehicleInfoGetRestMethod.execute();
        // The snapshot status is recorded first, so a non-200 answer still contributes its code
        // and message to the final result even though no follow-up step runs.
        resultBundleList.add(new ResultOnlyRequestProcessorCallback().send(result.getStatusCode(), result.getStatusMsg(), null));
        if (result.getStatusCode() == 200) {
            // Compared before the snapshot is saved, using the catalog version the server reports
            // in this snapshot against the catalog already stored.
            if (isNewDTCCatalogAvailable(result.getResource().dtcCatalogVersion, languageCode)) {
                // Precondition: the user id must fit in an int, because Integer.parseInt throws
                // NumberFormatException for values outside that range.
                callDTCDefinitionGetProcessor(Integer.parseInt(userId), languageCode);
            }
            updateLastVehicleRefreshDate(vehicleId, dateProvider.get());
            updateVehicleInfoToDB(userId, result);
            callGeofenceGetProcessor(userId, vehicleId);
        }
        return buildFinalCallback(callback);

    }

    /**
     * Runs the definitions fetch, then re-wraps its code and message with a new
     * ResultOnlyRequestProcessorCallback, the same way the snapshot status is wrapped, before
     * appending it to the list.
     */
    private void callDTCDefinitionGetProcessor(int userId, String languageCode) {
        Bundle resultBundle = retrieveDTCDefinitionsFromServer(userId, languageCode);
        int resultStatusCode = resultBundle.getInt("com.jalvono.android.extras.code");
        String resultStatusMsg = resultBundle.getString("com.jalvono.android.extras.message");
        resultBundleList.add(new ResultOnlyRequestProcessorCallback().send(resultStatusCode, resultStatusMsg, null));
    }

    /**
     * Same pattern as callDTCDefinitionGetProcessor, applied to the geofence fetch.
     */
    private void callGeofenceGetProcessor(String userId, String vehicleId) {
        Bundle resultBundle = retrieveGeofencesFromServer(userId, vehicleId);
        int resultStatusCode = resultBundle.getInt("com.jalvono.android.extras.code");
        String resultStatusMsg = resultBundle.getString("com.jalvono.android.extras.message");
        resultBundleList.add(new ResultOnlyRequestProcessorCallback().send(resultStatusCode, resultStatusMsg, null));
    }

    /**
     * Builds the request bundle the definitions processor reads, with an int user id and a
     * language code under its keys, and runs the processor the provider returns synchronously on
     * this thread.
     */
    private Bundle retrieveDTCDefinitionsFromServer(int userId, String locale) {

        RequestProcessorCallback retrieveDTCDefinitionsRequestCallBack = new ResultOnlyRequestProcessorCallback();
        Bundle retrieveDTCDefinitionsRequestBundle = new Bundle();

        retrieveDTCDefinitionsRequestBundle.putInt("com.jalvono.delphi.obu.extra.userId", userId);
        retrieveDTCDefinitionsRequestBundle.putString("com.jalvono.delphi.obu.extra.languageCode", locale);

        Processor retrieveDTCDefinitionsProcessor = dtcDefinitionsGetProcessorProvider.get();

        return retrieveDTCDefinitionsProcessor.process(retrieveDTCDefinitionsRequestBundle, retrieveDTCDefinitionsRequestCallBack);
    }

    /**
     * Example: the stored catalog is version 3 for "en". A snapshot reporting version 3 with app
     * locale "de" returns true, as does version 4 with "en". Only version 3 with "en" returns
     * false.
     */
    private boolean isNewDTCCatalogAvailable(int receivedCatalogVersion, String locale) {

        DTCCatalog dtcCatalog = getDTCCatalog();

        return (receivedCatalogVersion != dtcCatalog.catalogVersion || !locale.equals(dtcCatalog.locale));
    }

    private DTCCatalog getDTCCatalog() {
        // Fallback when the query yields no cursor: the version Integer.MIN_VALUE makes
        // isNewDTCCatalogAvailable see a new catalog for any other reported version.
        DTCCatalog dtcCatalog = new DTCCatalog(Integer.MIN_VALUE, "");

        final Cursor cursor = contentResolver.query(DelphiObuContent.DTCCatalogContent.CONTENT_URI,
                DelphiObuContent.DTCCatalogContent.CONTENT_PROJECTION, null, null, null);

        if (cursor != null) {
            try {
                dtcCatalog = DelphiObuContent.DTCCatalogContent.getDTCCatalog(cursor);
            } finally {
                // Closed in finally so the cursor is released even if reading the catalog throws.
                cursor.close();
            }
        }

        return dtcCatalog;
    }

    private void updateLastVehicleRefreshDate(String vehicleId, Date date) {
        VehicleRefreshUtil.setRefreshDate(sharedPreferences, vehicleId, date);
    }

    private void updateVehicleInfoToDB(String userId, RestMethodResult<VehicleSnapshot> result) {

        VehicleSnapshot vehicleSnapshot = result.getResource();

        vehicleInfoDBWriter.save(userId, vehicleSnapshot);

        EcoDrive ecoDrive = new EcoDrive();
        // A score of 0 is treated as absent and stored as 100, while a score such as 72 stays 72.
        // A null trend or goodness becomes its unknown value.
        ecoDrive.score = (vehicleSnapshot.ecoDriveScore != 0) ? vehicleSnapshot.ecoDriveScore : 100;
        ecoDrive.trend = (vehicleSnapshot.ecoDriveTrend != null) ? vehicleSnapshot.ecoDriveTrend : EcoDriveTypes.TrendTypes.unknown;
        ecoDrive.goodness = (vehicleSnapshot.ecoDriveGoodness != null
                ? vehicleSnapshot.ecoDriveGoodness : EcoDriveTypes.GoodnessTypes.unknown);

        // Keyed by the vehicle id carried in the snapshot itself, not by the id from the request.
        ecoDriveDBWriter.saveEcoDriveScore(String.valueOf(vehicleSnapshot.vehicleId), ecoDrive);

    }

    private Bundle retrieveGeofencesFromServer(String userId, String vehicleId) {
        RequestProcessorCallback retrieveGeofencesRequestCallBack = new ResultOnlyRequestProcessorCallback();
        Bundle retrieveGeofencesRequestBundle = new Bundle();

        retrieveGeofencesRequestBundle.putString("com.jalvono.delphi.obu.extra.userId", userId);
        retrieveGeofencesRequestBundle.putString("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);

        Processor retrieveGeofencesProcessor = geofencesGetProcessorProvider.get();

        // The geofence processor receives both ids as strings, unlike the long ids this processor
        // reads.
        return retrieveGeofencesProcessor.process(retrieveGeofencesRequestBundle, retrieveGeofencesRequestCallBack);
    }

    private Bundle buildFinalCallback(RequestProcessorCallback finalCallback) {
        // The code and message sent to the caller are computed from every collected bundle, not
        // just from the snapshot fetch.
        int finalStatusCode = RequestHelperUtil.getFinalStatusCode(resultBundleList);
        String finalCallbackMsg = RequestHelperUtil.getFinalCallbackMsg(resultBundleList);
        return finalCallback.send(finalStatusCode, finalCallbackMsg, null);
    }
}
