package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.core.Obu;

/**
 * Adds and removes the OBUs of a user's account.
 */
public class ObuDbWriter extends AbstractDBWriter {

    private static final Uri CONTENT_URI = DelphiObuContent.ObuContent.CONTENT_URI;
    private static final String SELECTION = "obuId = ? AND userId = ?";

    @Inject
    public ObuDbWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /** Stores the OBU for the user, replacing a row of the same OBU. */
    public void save(String userId, Obu obu) {
        newDeleteOperation(CONTENT_URI, SELECTION, new String[] {String.valueOf(obu.obuId), userId});
        newInsertOperation(CONTENT_URI, DelphiObuContent.ObuContent.getContentValues(userId, obu));
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    /** Removes the user's OBU with its hotspot rows. */
    public void delete(String userId, String obuId) {
        newDeleteOperation(CONTENT_URI, SELECTION, new String[] {obuId, userId});
        newDeleteOperation(DelphiObuContent.HotspotConfigContent.CONTENT_URI, "obuId = ?", new String[] {obuId});
        newDeleteOperation(DelphiObuContent.HotspotClientsContent.CONTENT_URI, "obuId = ?", new String[] {obuId});
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }
}
