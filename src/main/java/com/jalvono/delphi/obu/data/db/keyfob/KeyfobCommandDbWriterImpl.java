/*
 * Stores keyless ride commands for a user, vehicle and OBU as rows that hold the command label, a
 * Java-serialized copy of the command, and optional status and result codes. The save method
 * builds the row with the static getContentValues, optionally queues a delete of earlier rows for
 * the same triple, then queues the insert and applies the batch. The clear method queues a delete
 * of every row in the table.
 */
package com.jalvono.delphi.obu.data.db.keyfob;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class KeyfobCommandDbWriterImpl extends AbstractDBWriter implements KeyfobCommandDbWriter {
    private static final Uri CONTENT_URI = DelphiObuContent.KeyfobCommandContent.CONTENT_URI;

    /**
     * The placeholders run userId, vehicleId, obuId, and the delete arguments in save follow that
     * order.
     */
    final String SELECTION = "userId = ? AND vehicleId = ? AND obuId = ?";

    @Inject
    KeyfobCommandDbWriterImpl(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    public void save(String userId, String vid, String obuid, KeylessRideCommand keylessRideCommand, Integer status, Integer resultCode, boolean delete) {
        // The delete is queued before the insert in the same batch, so the new row replaces
        // earlier rows for the same user, vehicle and OBU.
        if (delete) {
            String[] delete_args = {userId, vid, obuid};
            newDeleteOperation(CONTENT_URI, SELECTION, delete_args);
        }

        ContentValues contentValues = getContentValues(userId, vid, obuid, keylessRideCommand, status, resultCode);
        newInsertOperation(CONTENT_URI, contentValues);
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    @Override
    public void clear() {
        // A null selection with null arguments matches every row of the keyfob command table.
        newDeleteOperation(CONTENT_URI, null, null);
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    public static ContentValues getContentValues(String userId, String vid, String obuid,
                                          KeylessRideCommand keylessRideCommand, Integer status, Integer resultCode) {

        // A null argument leaves its column out of the values instead of storing null, so that
        // column is absent from the insert.
        ContentValues contentValues = new ContentValues();
        if (userId != null) {
            contentValues.put("userId", userId);
        }
        if (vid != null) {
            contentValues.put("vehicleId", vid);
        }
        if (obuid != null) {
            contentValues.put("obuId", obuid);
        }
        if (keylessRideCommand != null) {
            // The label is stored as its own column next to the serialized bytes, so it can be
            // read without deserializing the command.
            contentValues.put("commandLabel", keylessRideCommand.getCommandLabelFunction());
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                // writeObject needs the command and what it references to be Serializable;
                // otherwise it throws NotSerializableException, which is an IOException and is
                // caught below.
                oos.writeObject(keylessRideCommand);
                oos.flush();
                oos.close();
                byte[] bytes = baos.toByteArray();
                contentValues.put("command", bytes);
            } catch (IOException ignored) {
            }
        }
        if (status != null) {
            contentValues.put("_status", status);
        }
        if (resultCode != null) {
            contentValues.put("_resultCode", resultCode);
        }
        return contentValues;
    }

}
