package com.jalvono.delphi.obu.data.db.report;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.report.ThirdPartyReportOptIn;

import java.util.List;

/**
 * Stores a user's third-party report opt-ins as entries of the user's configuration, named
 * "thirdPartyReport." plus the subscription id, with the value "true" or "false".
 */
public class ThirdPartyReportDbWriter extends AbstractDBWriter {

    public static final String NAME_PREFIX = "thirdPartyReport.";

    private static final Uri CONTENT_URI = DelphiObuContent.UserConfigurationContent.CONTENT_URI;

    @Inject
    public ThirdPartyReportDbWriter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /** Replaces all the user's stored opt-ins by the given ones. */
    public void saveAll(String userId, List<ThirdPartyReportOptIn> optIns) {
        newDeleteOperation(CONTENT_URI, "userId = ? AND name LIKE ?", new String[] {userId, NAME_PREFIX + "%"});
        if (optIns != null) {
            for (ThirdPartyReportOptIn optIn : optIns) {
                newInsertOperation(CONTENT_URI, getContentValues(userId, optIn));
            }
        }
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    /** Replaces the user's stored opt-in of one subscription. */
    public void save(String userId, ThirdPartyReportOptIn optIn) {
        newDeleteOperation(CONTENT_URI, "userId = ? AND name = ?", new String[] {userId, NAME_PREFIX + optIn.subscriptionId});
        newInsertOperation(CONTENT_URI, getContentValues(userId, optIn));
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    static ContentValues getContentValues(String userId, ThirdPartyReportOptIn optIn) {
        ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        cv.put("name", NAME_PREFIX + optIn.subscriptionId);
        cv.put("value", String.valueOf(optIn.subscribed));
        return cv;
    }
}
