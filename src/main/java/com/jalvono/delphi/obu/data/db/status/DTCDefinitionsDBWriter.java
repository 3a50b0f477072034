/*
 * Replaces the stored trouble-code metadata, meaning the catalog entry with its version and locale
 * plus the list of code definitions. save first queues deletes of both tables and the new catalog
 * insert, applies them as one batch, and then bulk-inserts the definitions in a separate call. The
 * definitions therefore arrive only after the old rows are gone, and a failed batch throws before
 * any definition is written.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.DTCDefinitions;

import java.util.ArrayList;

import roboguice.util.Ln;

public class DTCDefinitionsDBWriter {

	private static final Uri DTC_CATALOG = DelphiObuContent.DTCCatalogContent.CONTENT_URI;
	private static final Uri DTC_DEFINITION = DelphiObuContent.DTCDefinitionContent.CONTENT_URI;
	private ContentResolver contentResolver;
	private ArrayList<ContentProviderOperation> contentProviderOperationList;

	@Inject
	public DTCDefinitionsDBWriter(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
		contentProviderOperationList = new ArrayList<ContentProviderOperation>();
	}

	/**
	 * write dtc metadata to db.
	 * 
	 * @param dtcDefinitions
	 */
	public void save(DTCDefinitions dtcDefinitions) {

		// delete existing data.
		addCatalogDeleteOperation();
		// Both tables are emptied with no selection, so every existing catalog and definition row
		// is removed.
		addDefinitionsDeleteOperation();

		addCatalogInsertOperation(dtcDefinitions);
		applyContentProviderOperations();

		// This runs after the batch has been applied, so the definition deletes queued above
		// cannot remove these new rows.
		insertDtcDefinitions(dtcDefinitions);
	}

	private void applyContentProviderOperations() {
		try {
			contentResolver.applyBatch(DelphiObuContent.AUTHORITY, contentProviderOperationList);
		} catch (RemoteException e) {
			// Both checked batch failures are rethrown unchecked, which ends save before the
			// definitions are inserted.
			throw new RuntimeException(e);
		} catch (OperationApplicationException e) {
			throw new RuntimeException(e);
		}
	}

	private void addCatalogDeleteOperation() {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(DTC_CATALOG);
		contentProviderOperationList.add(builder.build());
	}

	private void addDefinitionsDeleteOperation() {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(DTC_DEFINITION);
		contentProviderOperationList.add(builder.build());
	}

	private void addCatalogInsertOperation(DTCDefinitions dtcDefinitions) {
		final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DTC_CATALOG);
		builder.withValues(DelphiObuContent.DTCCatalogContent.getContentValues(dtcDefinitions.dtcVersion, dtcDefinitions.locale));
		contentProviderOperationList.add(builder.build());
	}

	private void insertDtcDefinitions(DTCDefinitions dtcDefinitions) {
		ContentValues[] contentValuesArray;
		// A null definition list becomes an empty array, and the bulk insert is skipped.
		if (dtcDefinitions.dtcs != null) {

			contentValuesArray = new ContentValues[dtcDefinitions.dtcs.size()];
			int i = 0;
			for (DTCDefinitions.DTCDefinition definition : dtcDefinitions.dtcs) {
				ContentValues cv = DelphiObuContent.DTCDefinitionContent.getContentValues(definition.code, definition.title);
				contentValuesArray[i++] = cv;
			}
		} else {
			contentValuesArray = new ContentValues[0];
		}

		if (contentValuesArray.length > 0) {
			int inserted = contentResolver.bulkInsert(DTC_DEFINITION, contentValuesArray);
			// The count picks the wording: one row logs "row", while 0 or 3 rows log "rows".
			Ln.d("insertDtcDefinitions: inserted %s %s", inserted, (inserted == 1) ? "row" : "rows");
		} else {
			Ln.d("insertDtcDefinitions: no definitions to insert");
		}
	}

}
