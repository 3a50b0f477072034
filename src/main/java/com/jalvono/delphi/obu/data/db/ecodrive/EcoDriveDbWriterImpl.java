/*
 * Persists a vehicle's eco-drive summary, together with its categories, score history, trips and
 * per-trip categories, into five content URIs. save can queue a delete of the vehicle's summary
 * rows, then queues inserts for all five and applies them in one batch under the content
 * authority. saveEcoDriveScore bypasses the batch and writes only score, trend and goodness,
 * updating the vehicle's summary row and inserting one when nothing matched. The converters store
 * Date fields as epoch milliseconds and enum fields by name.
 */
package com.jalvono.delphi.obu.data.db.ecodrive;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategory;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveScore;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTrip;

import java.util.ArrayList;
import java.util.List;

public class EcoDriveDbWriterImpl extends AbstractDBWriter implements EcoDriveDbWriter {
    private static final Uri CONTENT_URI = DelphiObuContent.EcoDriveContent.CONTENT_URI;
    private ContentResolver resolver;

    @Inject
    public EcoDriveDbWriterImpl(ContentResolver contentResolver) {
        super(contentResolver);
        resolver = contentResolver;
    }

    @Override
    public void save(String vehicleId, EcoDrive ecoDrive, boolean firstDeleteAll) {
        // The delete covers only the summary URI. Rows already stored under the category, score
        // history, trip and trip category URIs are not removed by this call.
        if (firstDeleteAll)
            newDeleteOperation(CONTENT_URI, "vehicleId = ? ",
                    new String[]{String.valueOf(vehicleId)});

        newInsertOperation(DelphiObuContent.EcoDriveContent.CONTENT_URI, convertToContentValues(vehicleId, ecoDrive));
        newInsertOperations(DelphiObuContent.EcoDriveCategoryContent.CONTENT_URI, convertCategoriesToContentValuesArray(vehicleId, ecoDrive.categories));
        newInsertOperations(DelphiObuContent.EcoDriveScoreHistoryContent.CONTENT_URI, convertScoreHistoryToContentValuesArray(vehicleId, ecoDrive.scoreHistory));
        newInsertOperations(DelphiObuContent.EcoDriveTripContent.CONTENT_URI, convertTripsToContentValuesArray(vehicleId, ecoDrive.trips));
        // Trip categories are linked by tripId rather than vehicleId, and they come from all trips
        // combined.
        newInsertOperations(DelphiObuContent.EcoDriveTripCategoryContent.CONTENT_URI, convertTripCategoriesToContentValuesArray(vehicleId, ecoDrive.trips));
        applyBatchOperations(DelphiObuContent.AUTHORITY);
    }

    @Override
    public void saveEcoDriveScore(String vehicleId, EcoDrive ecoDrive) {
        // update returns the number of affected rows. On a vehicle's first call that number is 0,
        // so a row is inserted, and later calls update that row in place. The values are built
        // separately for each call.
        if (update(CONTENT_URI, convertEcoScoreToContentValues(vehicleId, ecoDrive), "vehicleId = ?", new String[]{vehicleId}) == 0) {
            insert(CONTENT_URI, convertEcoScoreToContentValues(vehicleId, ecoDrive));
        }
    }

    private ContentValues[] convertCategoriesToContentValuesArray(String vehicleId, List<EcoDriveCategory> categories) {
        ContentValues[] categoryContentValuesArray = new ContentValues[categories.size()];
        int i = 0;

        for (EcoDriveCategory category : categories) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleId", vehicleId);
            cv.put("code", category.code);
            // The enum is stored by name(), so renaming a constant changes what is written.
            cv.put("goodness", category.goodness.name());
            cv.put("alltimeScore", category.alltimeScore);
            cv.put("currentScore", category.currentScore);
            categoryContentValuesArray[i++] = cv;
        }

        return categoryContentValuesArray;
    }

    private ContentValues[] convertTripCategoriesToContentValuesArray(String vehicleId, List<EcoDriveTrip> trips) {
        // The capacity of 3 is only a starting size. The result has one row per category per trip,
        // so 2 trips with 3 categories each give 6 rows.
        List<ContentValues> categoryContentValuesList = new ArrayList<ContentValues>(3);
        for (EcoDriveTrip trip : trips) {
            for (EcoDriveCategory category : trip.categories) {
                ContentValues cv = new ContentValues();
                cv.put("tripId", trip.tripId);
                cv.put("code", category.code);
                cv.put("goodness", category.goodness.name());
                cv.put("currentScore", category.currentScore);
                categoryContentValuesList.add(cv);
            }
        }
        ContentValues[] categoryContentValuesArray = new ContentValues[categoryContentValuesList.size()];
        // The array is presized to the list length, so toArray fills it in place in iteration
        // order.
        categoryContentValuesList.toArray(categoryContentValuesArray);
        return categoryContentValuesArray;
    }

    private ContentValues[] convertScoreHistoryToContentValuesArray(String vehicleId, List<EcoDriveScore> scoreHistory) {
        ContentValues[] scoreHistoryContentValuesArray = new ContentValues[scoreHistory.size()];
        int i = 0;
        for (EcoDriveScore score : scoreHistory) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleId", vehicleId);
            cv.put("score", score.score);
            // Each score needs a non-null date, since getTime() is called on it.
            cv.put("date", score.date.getTime());
            scoreHistoryContentValuesArray[i++] = cv;
        }
        return scoreHistoryContentValuesArray;
    }

    private ContentValues[] convertTripsToContentValuesArray(String vehicleId, List<EcoDriveTrip> trips) {
        ContentValues[] tripsContentValuesArray = new ContentValues[trips.size()];
        int i = 0;
        for (EcoDriveTrip trip : trips) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleId", vehicleId);
            cv.put("tripId", trip.tripId);
            cv.put("distKm", trip.distKm);
            // Start and end times are stored as epoch milliseconds under startDate and endDate.
            cv.put("startDate", trip.startTime.getTime());
            cv.put("endDate", trip.endTime.getTime());
            cv.put("score", trip.score);
            cv.put("goodness", trip.goodness.name());
            tripsContentValuesArray[i++] = cv;
        }

        return tripsContentValuesArray;
    }

    /**
     * Builds the full summary row. trend, goodness and all three Date fields must be non-null,
     * because name() and getTime() are called on them.
     */
    protected ContentValues convertToContentValues(String vehicleId, EcoDrive ecoDrive) {
        ContentValues cv = new ContentValues();
        cv.put("vehicleId", vehicleId);
        cv.put("score", ecoDrive.score);
        cv.put("trend", ecoDrive.trend.name());
        cv.put("distKm", ecoDrive.distKm);
        cv.put("startDate", ecoDrive.startDate.getTime());
        cv.put("endDate", ecoDrive.endDate.getTime());
        cv.put("lastModified", ecoDrive.lastModified.getTime());
        cv.put("goodness", ecoDrive.goodness.name());
        cv.put("timeHrs", ecoDrive.timeHrs);
        cv.put("tripCount", ecoDrive.tripCount);
        cv.put("scoreHistoryMean", ecoDrive.scoreHistoryMean);
        return cv;
    }

    /**
     * Holds only the columns written by saveEcoDriveScore. The other summary columns are not part
     * of these values.
     */
    protected ContentValues convertEcoScoreToContentValues(String vehicleId, EcoDrive ecoDrive) {
        ContentValues cv = new ContentValues();
        cv.put("vehicleId", vehicleId);
        cv.put("score", ecoDrive.score);
        cv.put("trend", ecoDrive.trend.name());
        cv.put("goodness", ecoDrive.goodness.name());
        return cv;
    }
}
