/*
 * Writes the set of eco-drive category types through the batch helpers of AbstractDBWriter. save
 * can first queue a delete with an empty selection and no arguments, then queues one insert per
 * category type and applies both in a single batch under the content authority.
 * convertToContentValues maps each type by index into a row with its id, display name and sort
 * order.
 */
package com.jalvono.delphi.obu.data.db.ecodrive;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategoryTypes;

public class EcoDriveCategoryTypeDbWriterImpl extends AbstractDBWriter implements EcoDriveCategoryTypeDbWriter {
    private static final Uri CONTENT_URI = DelphiObuContent.EcoDriveCategoryTypeContent.CONTENT_URI;

    @Inject
    public EcoDriveCategoryTypeDbWriterImpl(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    public void save(EcoDriveCategoryTypes ecoDriveCategoryTypes, boolean deleteFirst) {
        if (deleteFirst)
            newDeleteOperation(CONTENT_URI, "", new String[0]);

        // Every queued operation, the optional delete included, is sent in one
        // applyBatchOperations call.
        newInsertOperations(DelphiObuContent.EcoDriveCategoryTypeContent.CONTENT_URI, convertToContentValues(ecoDriveCategoryTypes));
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    protected ContentValues[] convertToContentValues(EcoDriveCategoryTypes ecoDriveCategoryTypes) {
        // The output array matches categoryTypes in size and order. An empty list produces no
        // insert rows.
        ContentValues[] categoryContentValuesArray = new ContentValues[ecoDriveCategoryTypes.categoryTypes.size()];

        for (int i = 0; i < ecoDriveCategoryTypes.categoryTypes.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("typeId", ecoDriveCategoryTypes.categoryTypes.get(i).typeId);
            cv.put("displayName", ecoDriveCategoryTypes.categoryTypes.get(i).displayName);
            // The model's order field is written to the sortOrder column.
            cv.put("sortOrder", ecoDriveCategoryTypes.categoryTypes.get(i).order);
            categoryContentValuesArray[i] = cv;
        }
        return categoryContentValuesArray;
    }
}
