package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCodes;

import java.util.List;

/**
 * The purpose of this class is to write DTC(diagnostic trouble codes) data to the data store.
 * 
 */
public class DTCDBWriter extends AbstractDBWriter {

	private static final Uri CONTENT_URI = DelphiObuContent.DTCContent.CONTENT_URI;

	@Inject
	public DTCDBWriter(ContentResolver contentResolver) {
		super(contentResolver);
	}

	/**
	 * Clear DTC information for the vehicle identified by 'id'.
	 * 
	 * @param id
	 */
	public void clear(long id) {
		final String where = "vehicleId = ?";
		final String[] whereArgs = new String[] { String.valueOf(id) };

		newDeleteOperation(CONTENT_URI, where, whereArgs);
		applyBatchOperations(DelphiObuContent.AUTHORITY);
	}

	/**
	 * Insert DTC information for the vehicle identified by 'id', optionally clearing the
	 * existing DTC data of the vehicle first.
	 * 
	 * @param id
	 * @param diagnosticTroubleCodes
	 * @param clearFirst
	 */
	public void save(long id, DiagnosticTroubleCodes diagnosticTroubleCodes, boolean clearFirst) {
		save(String.valueOf(id), diagnosticTroubleCodes.list, clearFirst);
	}

	public void save(String vehicleId, List<DiagnosticTroubleCode> codeList, boolean clearFirst) {

		if (clearFirst) {
			final String where = "vehicleId = ?";
			final String[] whereArgs = new String[] { vehicleId };
			newDeleteOperation(CONTENT_URI, where, whereArgs);
		}

		if (codeList != null && !codeList.isEmpty()) {
			for (DiagnosticTroubleCode code : codeList) {
				newInsertOperation(CONTENT_URI, DelphiObuContent.DTCContent.getContentValues(vehicleId, code));
			}
		}
		applyBatchOperations(DelphiObuContent.AUTHORITY);
	}

}
