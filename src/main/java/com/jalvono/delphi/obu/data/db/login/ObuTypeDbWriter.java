/*
 * Saves a list of OBU types by queuing, for each type, deletes of its stored type row and property
 * rows, then inserts of its new rows, and applying the whole queue as one batch at the end. The
 * delete for a type is queued before its inserts, so if the same type id and version appears twice
 * in the list, the second delete removes the first one's rows and the last entry wins.
 */
package com.jalvono.delphi.obu.data.db.login;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.ObuTypeContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.ObuTypePropertiesContent;
import com.jalvono.delphi.obu.domain.model.core.ObuType;
import com.jalvono.delphi.obu.domain.model.core.ObuTypes;

/**
 * Stores OBU types in one batch: each type (by type id and version) and its properties replace the
 * stored ones; other stored types stay.
 */
public class ObuTypeDbWriter extends AbstractDBWriter {

    /**
     * Type rows and property rows are both keyed by this pair, so one set of arguments selects a
     * type's rows in both tables.
     */
    private static final String BY_TYPE = "typeId = ? AND typeVersion = ?";

    @Inject
    public ObuTypeDbWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    public void save(ObuTypes obuTypes) {
        // A null list returns before anything is queued, so no batch is applied and the stored
        // types stay unchanged.
        if (obuTypes.list == null) {
            return;
        }
        for (ObuType type : obuTypes.list) {
            // Example: a type with typeId "A" and typeVersion "2" replaces only rows with exactly
            // that pair; rows of "A" version "1" stay.
            String[] typeArgs = {type.typeId, type.typeVersion};
            newDeleteOperation(ObuTypeContent.CONTENT_URI, BY_TYPE, typeArgs);
            newDeleteOperation(ObuTypePropertiesContent.CONTENT_URI, BY_TYPE, typeArgs);

            ContentValues values = new ContentValues();
            values.put("typeId", type.typeId);
            values.put("typeVersion", type.typeVersion);
            values.put("name", type.name);
            values.put("premiumVdd", type.premiumVdd);
            newInsertOperation(ObuTypeContent.CONTENT_URI, values);

            // A type with a null property list still has its old properties deleted, so it ends
            // with no property rows.
            if (type.properties != null) {
                for (ObuType.Property property : type.properties) {
                    ContentValues propertyValues = new ContentValues();
                    propertyValues.put("typeId", type.typeId);
                    propertyValues.put("typeVersion", type.typeVersion);
                    propertyValues.put("name", property.name);
                    propertyValues.put("value", property.value);
                    newInsertOperation(ObuTypePropertiesContent.CONTENT_URI, propertyValues);
                }
            }
        }
        // The deletes and inserts queued for every type are applied together in this one call, not
        // one type at a time.
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }
}
