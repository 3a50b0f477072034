/*
 * Replaces everything stored for one user from a UserInfo. Each table's rows for the userId are
 * deleted, and the new rows are queued behind that delete. The stored vehicle references are read
 * by a direct query while these operations are still only queued, so they reflect the state before
 * this save. All queued operations, including the rebuilt references, are applied in one batch at
 * the end.
 */
package com.jalvono.delphi.obu.data.db.login;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.KeylessRidePairContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.ObuContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserConfigurationContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.VehicleReferenceContent;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.core.UserConfiguration;
import com.jalvono.delphi.obu.domain.model.core.UserInfo;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRidePair;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the user info in one batch: the user row, and the user's vehicles, OBUs, configuration
 * entries and keyless-ride pairs, each replacing the stored ones. The vehicle references keep their
 * selection and visibility; new vehicles are visible, references of vehicles that are gone are
 * removed, and when no vehicle is selected any more the one fitted with the user's current OBU (or
 * else the first) becomes the selected one.
 */
public class UserInfoDBWriter extends AbstractDBWriter {

    /**
     * Every table written here is cleared by this userId selection before its new rows are queued.
     */
    private static final String BY_USER = "userId = ?";

    @Inject
    public UserInfoDBWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    public void save(String userId, UserInfo userInfo) {
        String[] userArgs = {userId};

        newDeleteOperation(UserContent.CONTENT_URI, BY_USER, userArgs);
        newInsertOperation(UserContent.CONTENT_URI, UserContent.getContentValues(userId));

        newDeleteOperation(VehicleContent.CONTENT_URI, BY_USER, userArgs);
        List<String> vehicleIds = new ArrayList<String>();
        // This stays null unless a vehicle's connected device matches the user's OBU identifier.
        String currentVehicleId = null;
        if (userInfo.vehicleIdentificationList != null) {
            for (VehicleIdentification vehicle : userInfo.vehicleIdentificationList) {
                // The id is kept as a String because the reference map keys and the selection
                // arguments are strings.
                String vehicleId = String.valueOf(vehicle.vehicleId);
                vehicleIds.add(vehicleId);
                Integer obuId = vehicle.getConnectedDeviceId();
                // Only the first match is kept, and a vehicle with no connected device is skipped.
                // Example: device id 42 matches obuIdentifier "42", while "042" does not match.
                if (currentVehicleId == null && obuId != null && String.valueOf(obuId).equals(userInfo.obuIdentifier)) {
                    currentVehicleId = vehicleId;
                }
                newInsertOperation(VehicleContent.CONTENT_URI, VehicleContent.getContentValues(userId, vehicle));
            }
        }

        // The delete is queued even when the list is null, so a null list clears the user's stored
        // OBUs; the configuration and keyless-ride pair sections below behave the same way.
        newDeleteOperation(ObuContent.CONTENT_URI, BY_USER, userArgs);
        if (userInfo.obuList != null) {
            for (Obu obu : userInfo.obuList) {
                newInsertOperation(ObuContent.CONTENT_URI, ObuContent.getContentValues(userId, obu));
            }
        }

        newDeleteOperation(UserConfigurationContent.CONTENT_URI, BY_USER, userArgs);
        if (userInfo.userConfigurationList != null) {
            for (UserConfiguration configuration : userInfo.userConfigurationList) {
                ContentValues values = new ContentValues();
                values.put("userId", userId);
                values.put("name", configuration.name);
                values.put("value", configuration.value);
                newInsertOperation(UserConfigurationContent.CONTENT_URI, values);
            }
        }

        newDeleteOperation(KeylessRidePairContent.CONTENT_URI, BY_USER, userArgs);
        if (userInfo.keylessRidePairList != null) {
            for (KeylessRidePair pair : userInfo.keylessRidePairList) {
                ContentValues values = new ContentValues();
                values.put("userId", userId);
                values.put("obuId", pair.obuId);
                values.put("vehicleId", pair.vehicleId);
                values.put("keyfobId", pair.keyfobId);
                newInsertOperation(KeylessRidePairContent.CONTENT_URI, values);
            }
        }

        // This is called before the batch is applied, so its query reads the references as they
        // stood before this save, and its delete and inserts join the same batch.
        saveVehicleReferences(userId, vehicleIds, currentVehicleId);

        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    private void saveVehicleReferences(String userId, List<String> vehicleIds, String currentVehicleId) {
        Map<String, boolean[]> stored = readVehicleReferences(userId);
        boolean anySelected = false;
        for (String vehicleId : vehicleIds) {
            boolean[] reference = stored.get(vehicleId);
            // Only vehicles still in the new list count, so a selected reference of a vehicle that
            // is gone does not keep the selection.
            anySelected |= reference != null && reference[0];
        }
        String selectedVehicleId = null;
        // With an empty vehicle list, nothing is selected and every reference is deleted below.
        if (!anySelected && !vehicleIds.isEmpty()) {
            // Example: vehicles 7 and 9, neither selected before, with the user's OBU fitted to 9,
            // makes 9 selected; with no OBU match, 7 is selected.
            selectedVehicleId = currentVehicleId != null ? currentVehicleId : vehicleIds.get(0);
        }

        // Deleting all of the user's references and reinserting only the listed vehicles is what
        // drops references of removed vehicles.
        newDeleteOperation(VehicleReferenceContent.CONTENT_URI, BY_USER, new String[] {userId});
        for (String vehicleId : vehicleIds) {
            boolean[] reference = stored.get(vehicleId);
            // A vehicle with no stored reference starts unselected and visible.
            boolean selected = reference != null ? reference[0] : false;
            boolean visible = reference != null ? reference[1] : true;
            // selectedVehicleId is null whenever some listed vehicle was already selected, so
            // existing selections are kept as stored.
            if (vehicleId.equals(selectedVehicleId)) {
                selected = true;
            }
            newInsertOperation(VehicleReferenceContent.CONTENT_URI,
                    VehicleReferenceContent.getContentValues(userId, vehicleId, selected, visible));
        }
    }

    /**
     * The stored references of the user: vehicle id to {selected, visible}.
     */
    private Map<String, boolean[]> readVehicleReferences(String userId) {
        // If two stored rows have the same vehicleId, the later row overwrites the earlier one in
        // this map.
        Map<String, boolean[]> references = new LinkedHashMap<String, boolean[]>();
        Cursor cursor = getContentResolver().query(VehicleReferenceContent.CONTENT_URI,
                VehicleReferenceContent.CONTENT_PROJECTION, BY_USER, new String[] {userId}, null);
        // A null cursor yields an empty map, as if nothing were stored, so the current or first
        // vehicle becomes selected.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));
                    // Any nonzero stored value is read as true.
                    boolean selected = cursor.getInt(cursor.getColumnIndex("selected")) != 0;
                    boolean visible = cursor.getInt(cursor.getColumnIndex("visibility")) != 0;
                    references.put(vehicleId, new boolean[] {selected, visible});
                }
            } finally {
                cursor.close();
            }
        }
        return references;
    }
}
