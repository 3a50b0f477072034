/*
 * Reads and writes authorization device count rows through the ContentResolver, keyed by the pair
 * of OBU id and base64 Bluetooth address. The get method queries the resolver and passes the
 * cursor to AuthorizationDeviceCountRecordMapper, which also builds the ContentValues for writes.
 * The save and update methods queue their operations on the AbstractDBWriter base and then call
 * applyBatchOperations for DelphiObuContent.AUTHORITY. Each write queues all of its operations
 * before that call.
 */
package com.jalvono.delphi.obu.data.db.keyfob;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.keyfob.AuthorizationDeviceCountRecord;

public class AuthorizationDeviceCountDbWriterImpl extends AbstractDBWriter implements AuthorizationDeviceCountDbWriter {

    final Uri CONTENT_URI = DelphiObuContent.AuthorizationDeviceRecordContent.CONTENT_URI;

    /**
     * The two placeholders are filled in order, obuId first and then the base64 address, so every
     * selectionArgs array here must keep that order.
     */
    final String SELECTION = "obuId = ? AND deviceBTAddrBase64 = ?";

    @Inject
    AuthorizationDeviceCountDbWriterImpl(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    public AuthorizationDeviceCountRecord get(final String obuId, final String btAddressBase64) {
        final String[] selectionArgs = new String[]{obuId, btAddressBase64};
        // No sort order is given, and the cursor goes to the mapper as is; the mapper decides what
        // an empty or multi-row result becomes.
        final Cursor cursor = getContentResolver().query(CONTENT_URI, DelphiObuContent.AuthorizationDeviceRecordContent.CONTENT_PROJECTION,
                SELECTION, selectionArgs, null);
        return AuthorizationDeviceCountRecordMapper.fromCursor(cursor);
    }

    @Override
    public void save(AuthorizationDeviceCountRecord authorizationDeviceCountRecord, boolean deleteExistingRecords) {
        final String[] selectionArgs = new String[]{authorizationDeviceCountRecord.getObuId(), authorizationDeviceCountRecord.getDeviceBTAddressBase64()};
        // When deleteExistingRecords is true, the delete is queued ahead of the insert in the same
        // batch, so the new row replaces those for the same pair; when false, only the insert is
        // queued.
        if (deleteExistingRecords) {
            newDeleteOperation(CONTENT_URI, SELECTION, selectionArgs);
        }
        newInsertOperation(CONTENT_URI, getContentValues(authorizationDeviceCountRecord));
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    @Override
    public void update(AuthorizationDeviceCountRecord authorizationDeviceCountRecord) {
        final String[] selectionArgs = new String[]{authorizationDeviceCountRecord.getObuId(), authorizationDeviceCountRecord.getDeviceBTAddressBase64()};
        // Only rows that match the pair are changed; the update queues no insert, so a pair with
        // no row stays absent and needs save to create it.
        newUpdateOperation(CONTENT_URI, SELECTION, selectionArgs, getContentValues(authorizationDeviceCountRecord));
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    private ContentValues getContentValues(AuthorizationDeviceCountRecord authorizationDeviceCountRecord) {
        return AuthorizationDeviceCountRecordMapper.getContentValues(authorizationDeviceCountRecord);
    }
}
