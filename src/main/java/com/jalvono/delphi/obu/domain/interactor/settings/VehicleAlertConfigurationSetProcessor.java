package com.jalvono.delphi.obu.domain.interactor.settings;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.settings.VehicleAlertConfigurationDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.VehicleAlertConfigurationSetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.ProcessorResults;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurationNotification;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurations;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Request processor for worker type 34: sends the configuration of one alert type of a user's
 * vehicle. While the request is under way the stored configuration shows the new enabled state
 * as in progress; on success the configuration the cloud keeps replaces it, on failure the
 * stored enabled state goes back to what it was. When the request says whether alerts of this
 * type go out by e-mail, the configuration's "email" notification is set to that ("true" or
 * "false") before sending.
 */
public class VehicleAlertConfigurationSetProcessor implements Processor {

    static final String NOTIFICATION_EMAIL = "email";

    private final VehicleAlertConfigurationSetRestMethodFactory restMethodFactory;
    private final VehicleAlertConfigurationDBWriter dbWriter;
    private final ContentResolver contentResolver;
    private final Gson gson = new Gson();

    @Inject
    public VehicleAlertConfigurationSetProcessor(VehicleAlertConfigurationSetRestMethodFactory restMethodFactory,
                                                 VehicleAlertConfigurationDBWriter dbWriter, ContentResolver contentResolver) {
        this.restMethodFactory = restMethodFactory;
        this.dbWriter = dbWriter;
        this.contentResolver = contentResolver;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = requestData.getString("com.jalvono.delphi.obu.extra.vehicleId");
        VehicleAlertConfiguration configuration = gson.fromJson(
                requestData.getString("com.jalvono.delphi.obu.extra.vehicleAlertConfiguration"), VehicleAlertConfiguration.class);
        if (configuration == null || configuration.id == null || vehicleId == null) {
            return callback.send(400, null, null);
        }
        VehicleAlertConfigurationLists.complete(configuration);
        if (requestData.containsKey("com.jalvono.delphi.obu.extra.email")) {
            setEmailNotification(configuration, requestData.getBoolean("com.jalvono.delphi.obu.extra.email"));
        }

        Boolean storedEnabled = readStoredEnabled(vehicleId, configuration.id);
        dbWriter.updateEnableAbility(vehicleId, configuration.id, configuration.enabled, configuration.tableId, true);

        RestMethodResult<VehicleAlertConfiguration> result = restMethodFactory.create(userId, vehicleId, configuration).execute();
        if (ProcessorResults.isSuccessful(result)) {
            VehicleAlertConfiguration kept = result.getResource() != null ? result.getResource() : configuration;
            VehicleAlertConfigurations saved = new VehicleAlertConfigurations();
            saved.vehicleAlertConfigurationList = new ArrayList<VehicleAlertConfiguration>();
            saved.vehicleAlertConfigurationList.add(VehicleAlertConfigurationLists.complete(kept));
            // The queued delete is applied in the same batch as the insert of save.
            dbWriter.clearConfiguration(vehicleId, configuration.id);
            dbWriter.save(vehicleId, saved);
        } else {
            boolean previous = storedEnabled != null ? storedEnabled : !configuration.enabled;
            dbWriter.updateEnableAbility(vehicleId, configuration.id, previous, configuration.tableId, false);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), ProcessorResults.buildExtra(result));
    }

    /** Replaces the configuration's e-mail notifications by one with the given value. */
    private static void setEmailNotification(VehicleAlertConfiguration configuration, boolean email) {
        Iterator<VehicleAlertConfigurationNotification> notifications = configuration.vehicleAlertConfigurationNotificationList.iterator();
        while (notifications.hasNext()) {
            if (NOTIFICATION_EMAIL.equals(notifications.next().type)) {
                notifications.remove();
            }
        }
        configuration.vehicleAlertConfigurationNotificationList.add(
                new VehicleAlertConfigurationNotification(NOTIFICATION_EMAIL, String.valueOf(email)));
    }

    /** The stored enabled state of the alert type for the vehicle, or null when none is stored. */
    private Boolean readStoredEnabled(String vehicleId, String alertTypeId) {
        Cursor cursor = contentResolver.query(DelphiObuContent.VehicleAlertConfigurationContent.CONTENT_URI,
                new String[] {"enabled"}, "vehicleId = ? AND alertTypeId = ?", new String[] {vehicleId, alertTypeId}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) != 0 : null;
        } finally {
            cursor.close();
        }
    }
}
