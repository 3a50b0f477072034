package com.jalvono.delphi.obu.data.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

import roboguice.util.Ln;

/**
 * Base of the DB writers: queues provider operations and applies them as one batch (one
 * transaction), then empties the queue so a reused writer never applies an operation twice.
 */
public abstract class AbstractDBWriter {

    /**
     * Held by writers that read a vehicle's row before they replace or add it (location, engine
     * status): requests run on several threads, and two such writes at once could each find no
     * row and insert one.
     */
    protected static final Object VEHICLE_ROW_LOCK = new Object();

    private final ContentResolver contentResolver;
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

    protected AbstractDBWriter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    protected ContentResolver getContentResolver() {
        return contentResolver;
    }

    /**
     * Queues a delete; a null or empty selection deletes every row of the table.
     */
    protected void newDeleteOperation(Uri uri, String selection, String[] selectionArgs) {
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection(selection, selectionArgs)
                .build());
    }

    protected void newInsertOperation(Uri uri, ContentValues values) {
        operations.add(ContentProviderOperation.newInsert(uri)
                .withValues(values)
                .build());
    }

    /**
     * Queues one insert per element, in array order.
     */
    protected void newInsertOperations(Uri uri, ContentValues[] valuesArray) {
        if (valuesArray != null) {
            for (ContentValues values : valuesArray) {
                newInsertOperation(uri, values);
            }
        }
    }

    protected void newUpdateOperation(Uri uri, String selection, String[] selectionArgs, ContentValues values) {
        operations.add(ContentProviderOperation.newUpdate(uri)
                .withSelection(selection, selectionArgs)
                .withValues(values)
                .build());
    }

    /**
     * Applies every queued operation in one batch and clears the queue, whether or not the batch
     * succeeded. A failed batch is rolled back by the provider and logged here.
     *
     * @return the results, or an empty array when nothing was queued or the batch failed
     */
    protected ContentProviderResult[] applyBatchOperations(String authority) {
        if (operations.isEmpty()) {
            return new ContentProviderResult[0];
        }
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>(operations);
        operations.clear();
        try {
            return contentResolver.applyBatch(authority, batch);
        } catch (RemoteException e) {
            Ln.e(e, "failed to apply %s operations", batch.size());
        } catch (OperationApplicationException e) {
            Ln.e(e, "failed to apply %s operations", batch.size());
        } catch (RuntimeException e) {
            // e.g. an operation the provider does not support; the whole batch was rolled back
            Ln.e(e, "failed to apply %s operations", batch.size());
        }
        return new ContentProviderResult[0];
    }

    /**
     * Updates at once, outside any batch.
     *
     * @return the number of rows changed
     */
    protected int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return contentResolver.update(uri, values, selection, selectionArgs);
    }

    /**
     * Inserts at once, outside any batch.
     *
     * @return the new row's URI
     */
    protected Uri insert(Uri uri, ContentValues values) {
        return contentResolver.insert(uri, values);
    }
}
