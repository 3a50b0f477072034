package com.jalvono.delphi.obu.data.db.keyfob;

import com.jalvono.delphi.obu.domain.model.keyfob.AuthorizationDeviceCountRecord;

/**
 * Reads and stores keyfob authorization count records, keyed by OBU id and device Bluetooth
 * address.
 */
public interface AuthorizationDeviceCountDbWriter {

    AuthorizationDeviceCountRecord get(String obuId, String btAddressBase64);

    void save(AuthorizationDeviceCountRecord authorizationDeviceCountRecord, boolean deleteExistingRecords);

    void update(AuthorizationDeviceCountRecord authorizationDeviceCountRecord);
}
