/*
 * Bulk-inserts address search results into the address search table and empties it, using the
 * ContentResolver directly rather than a shared writer base. The save method builds one insert
 * operation per ContentValues entry and applies them all in a single applyBatch call. The clear
 * method deletes every row with a direct delete.
 */
package com.jalvono.delphi.obu.data.db.location;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;

import java.util.ArrayList;

import roboguice.util.Ln;

public class AddressSearchDBWriter {

    private ContentResolver resolver;

    @Inject
    AddressSearchDBWriter(ContentResolver contentResolver) {
        resolver = contentResolver;
    }

    /**
     * @param contentValues to store in the db
     * @return number of records stored
     */
    public int save(ContentValues[] contentValues) {
        // The count stays 0 if applyBatch throws; both exception types are logged and not
        // rethrown.
        int resultCount = 0;
        ArrayList<ContentProviderOperation> operations = createContentProviderOperationList(contentValues);
        try {
            Ln.d("applying batch of %s operation with ContentValues of %s", contentValues.length, contentValues.toString());
            final ContentProviderResult[] result = resolver.applyBatch(DelphiObuContent.AUTHORITY, operations);
            // applyBatch returns one result per operation, so 5 input entries give 5 when the
            // batch succeeds.
            resultCount = result.length;
        } catch (RemoteException e) {
            Ln.e("Failed to apply batch operations");
            Ln.d(e);
        } catch (OperationApplicationException e) {
            Ln.e("Failed to apply batch operations");
            Ln.d(e);
        }
        return resultCount;
    }

    public void clear() {
        // A null selection removes every row, and the number removed is logged.
        int deleted = resolver.delete(DelphiObuContent.AddressSearchResultsContent.CONTENT_URI, null, null);
        Ln.d("deleted %s records from %s", deleted, DelphiObuContent.AddressSearchResultsContent.CONTENT_URI);
    }

    private ArrayList<ContentProviderOperation> createContentProviderOperationList(ContentValues[] contentValuesArray) {
        ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<ContentProviderOperation>(contentValuesArray.length);
        for (ContentValues contentValues : contentValuesArray) {
            // Every operation is an insert and none is a delete, so save adds to earlier results
            // unless clear runs first.
            final ContentProviderOperation op = ContentProviderOperation
                    .newInsert(DelphiObuContent.AddressSearchResultsContent.CONTENT_URI)
                    .withValues(contentValues)
                    .build();
            operationArrayList.add(op);
        }
        return operationArrayList;
    }

}
