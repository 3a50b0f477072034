/*
 * Keeps the supported keyfob commands for a user, vehicle and OBU, with one row per command. The
 * save method turns a KeyfobSupportedCommandsDetail into an array of rows, optionally queues the
 * removal of the old rows for the same triple, queues all the inserts and applies them as one
 * batch. The deleteAll method removes the rows for an OBU whatever their user or vehicle.
 */
package com.jalvono.delphi.obu.data.db.keyfob;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobCommand;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobSupportedCommandsDetail;

public class KeyfobSupportedCommandsDbWriterImpl extends AbstractDBWriter implements KeyfobSupportedCommandsDbWriter {
    private static final Uri CONTENT_URI = DelphiObuContent.KeyfobSupportedCommandsContent.CONTENT_URI;

    @Inject
    KeyfobSupportedCommandsDbWriterImpl(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    public void deleteAll(String obuId) {
        // The match is on obuId alone, so this clears the rows of every user and vehicle paired
        // with that OBU.
        String[] selectionArgs = new String[] { obuId };
        newDeleteOperation(CONTENT_URI, "obuId = ?", selectionArgs);
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    @Override
    public void save(KeyfobSupportedCommandsDetail commands, boolean deleteExistingRecords) {
        if (deleteExistingRecords) {
            // The argument order userId, vehicleId, obuId matches the placeholders in the
            // selection below.
            final String[] selectionArgs = new String[] { commands.userId, commands.vehicleId, commands.obuId };
            newDeleteOperation(CONTENT_URI, "userId = ? AND vehicleId = ? AND obuId = ?", selectionArgs);
        }
        // An empty command list gives an empty array, so with deleteExistingRecords set the batch
        // only removes rows.
        newInsertOperations(CONTENT_URI, getContentValues(commands));
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    public ContentValues[] getContentValues(KeyfobSupportedCommandsDetail commands) {
        // The array is sized from the list and i advances once per element, so every slot is
        // filled; for example, 3 commands give 3 rows, each repeating the same user, OBU and
        // vehicle ids.
        ContentValues[] returnValues = new ContentValues[commands.keyfobCommands.size()];
        ContentValues cv;
        int i = 0;
        for (KeyfobCommand cmd : commands.keyfobCommands) {
            cv = new ContentValues();
            if (commands.userId != null )
                cv.put("userId", commands.userId);
            if (commands.obuId != null)
                cv.put("obuId", commands.obuId);
            if (commands.vehicleId != null)
                cv.put("vehicleId", commands.vehicleId);
            if (cmd.labelFunction != null)
                cv.put("labelFunction", cmd.labelFunction);
            // The base64 text is stored as is under "commandPayload", without decoding.
            if (cmd.commandPayloadBase64 != null)
                cv.put("commandPayload", cmd.commandPayloadBase64);
            returnValues[i++] = cv;
        }
        return returnValues;
    }
}
