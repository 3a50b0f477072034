/*
 * Checks the eco drive writers by writing domain objects and then counting or reading rows back
 * through the same content resolver. The report writer must store the summary with its categories,
 * score history, trips and per-trip categories, and a later save for the same vehicle must replace
 * all of them. The score writer must keep a single summary row. The category type writer adds rows
 * on a plain save and replaces them when the flag is set. The helpers build fixed fixtures, so
 * each expected count follows from their sizes.
 */
package com.jalvono.delphi.obu.data.db.ecodrive;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveCategoryContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveCategoryTypeContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveScoreHistoryContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveTripCategoryContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.EcoDriveTripContent;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategory;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategoryTypes;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveScore;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTrip;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTypes.GoodnessTypes;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTypes.TrendTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The eco drive writers: the whole report with its child tables, the score-only update, and the
 * category types.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcoDriveWritersTest {

    /**
     * Shared by the writers and the direct queries, so each test reads back exactly what a writer
     * stored through the provider.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Robolectric builds a fresh application for every test, so each test starts with empty
        // tables.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void reportIsStoredWithItsTripsAndReplacedWhole() {
        EcoDriveDbWriterImpl writer = new EcoDriveDbWriterImpl(resolver);
        // Two trips with two categories each, plus two report categories and two history entries,
        // give the counts asserted below.
        writer.save("11", report(72f, "t1", "t2"), true);

        // Sorting by tripId puts "t1" first; every trip carries 12.5 km, so this read checks that
        // the double column survives the round trip.
        Cursor trips = resolver.query(EcoDriveTripContent.CONTENT_URI, EcoDriveTripContent.CONTENT_PROJECTION,
                "vehicleId = ?", new String[]{"11"}, "tripId");
        assertEquals(2, trips.getCount());
        trips.moveToFirst();
        assertEquals(12.5, trips.getDouble(trips.getColumnIndex("distKm")), 1e-9);
        trips.close();
        assertEquals(2, count(EcoDriveCategoryContent.CONTENT_URI));
        assertEquals(2, count(EcoDriveScoreHistoryContent.CONTENT_URI));
        // Four trip-category rows: two trips times two categories each.
        assertEquals(4, count(EcoDriveTripCategoryContent.CONTENT_URI));

        // This report has one trip; the counts below show the summary, the earlier trips and their
        // categories were replaced rather than added to.
        writer.save("11", report(80f, "t3"), true);
        assertEquals(1, count(EcoDriveContent.CONTENT_URI));
        assertEquals(1, count(EcoDriveTripContent.CONTENT_URI));
        assertEquals(2, count(EcoDriveTripCategoryContent.CONTENT_URI));
        // Still two because the new report has the same two categories, not four.
        assertEquals(2, count(EcoDriveCategoryContent.CONTENT_URI));

        Cursor summary = resolver.query(EcoDriveContent.CONTENT_URI, EcoDriveContent.CONTENT_PROJECTION,
                "vehicleId = ?", new String[]{"11"}, null);
        // Reading through the content class's own mapper also checks that it maps score, trend and
        // lastModified back.
        EcoDrive stored = EcoDriveContent.getEcoDrive(summary);
        summary.close();
        assertEquals(80f, stored.score, 1e-6);
        assertEquals(TrendTypes.up, stored.trend);
        assertEquals(new Date(3000L), stored.lastModified);
    }

    @Test
    public void scoreIsUpdatedOrInsertedAlone() {
        EcoDriveDbWriterImpl writer = new EcoDriveDbWriterImpl(resolver);
        Cursor none = resolver.query(EcoDriveContent.CONTENT_URI, EcoDriveContent.CONTENT_PROJECTION, null, null, null);
        // With nothing stored yet, the mapper returns null for the empty cursor.
        assertNull(EcoDriveContent.getEcoDrive(none));
        none.close();

        // The second call for the same vehicle must overwrite the first, leaving one row with the
        // later score 91 and goodness good.
        writer.saveEcoDriveScore("11", score(55f, GoodnessTypes.fair));
        writer.saveEcoDriveScore("11", score(91f, GoodnessTypes.good));

        Cursor summary = resolver.query(EcoDriveContent.CONTENT_URI, EcoDriveContent.CONTENT_PROJECTION, null, null, null);
        assertEquals(1, summary.getCount());
        EcoDrive stored = EcoDriveContent.getEcoDrive(summary);
        summary.close();
        assertEquals(91f, stored.score, 1e-6);
        assertEquals(GoodnessTypes.good, stored.goodness);
    }

    @Test
    public void categoryTypesReplaceTheStoredOnes() {
        EcoDriveCategoryTypeDbWriterImpl writer = new EcoDriveCategoryTypeDbWriterImpl(resolver);
        // Without the replace flag, both saves add rows: two plus one makes three.
        writer.save(types("SPEED", "BRAKING"), false);
        writer.save(types("IDLING"), false);
        // each save applies only its own operations
        assertEquals(3, count(EcoDriveCategoryTypeContent.CONTENT_URI));
        // With the flag set, the stored types are dropped first, leaving only "SPEED".
        writer.save(types("SPEED"), true);

        Cursor cursor = resolver.query(EcoDriveCategoryTypeContent.CONTENT_URI,
                EcoDriveCategoryTypeContent.CONTENT_PROJECTION, null, null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getCount());
        // "Speed" comes from the types helper, which keeps the first letter and lowercases the
        // rest; sortOrder 0 is its position in the list.
        assertEquals("Speed", cursor.getString(cursor.getColumnIndex("displayName")));
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("sortOrder")));
        cursor.close();
    }

    /**
     * Builds a full report: score through score(), trend changed to up, fixed dates of 1000, 2000
     * and 3000 ms, two categories, the same history entry twice, and one trip per id, each with
     * 12.5 km, the same times and two categories.
     */
    private static EcoDrive report(float score, String... tripIds) {
        EcoDrive ecoDrive = score(score, GoodnessTypes.fair);
        ecoDrive.trend = TrendTypes.up;
        ecoDrive.distKm = 100;
        ecoDrive.startDate = new Date(1000L);
        ecoDrive.endDate = new Date(2000L);
        ecoDrive.lastModified = new Date(3000L);
        ecoDrive.categories = Arrays.asList(category("SPEED"), category("BRAKING"));
        EcoDriveScore history = new EcoDriveScore();
        history.score = 70f;
        history.date = new Date(1500L);
        // The same instance listed twice still counts as two history rows in the assertions above.
        ecoDrive.scoreHistory = Arrays.asList(history, history);
        ecoDrive.trips = new ArrayList<EcoDriveTrip>();
        for (String tripId : tripIds) {
            EcoDriveTrip trip = new EcoDriveTrip();
            trip.tripId = tripId;
            trip.distKm = 12.5;
            trip.startTime = new Date(1000L);
            trip.endTime = new Date(1600L);
            trip.goodness = GoodnessTypes.good;
            trip.categories = Arrays.asList(category("SPEED"), category("BRAKING"));
            ecoDrive.trips.add(trip);
        }
        return ecoDrive;
    }

    /**
     * Minimal summary used on its own by the score test and as the base of report(), which
     * overwrites the steady trend with up.
     */
    private static EcoDrive score(float score, GoodnessTypes goodness) {
        EcoDrive ecoDrive = new EcoDrive();
        ecoDrive.score = score;
        ecoDrive.trend = TrendTypes.steady;
        ecoDrive.goodness = goodness;
        return ecoDrive;
    }

    private static EcoDriveCategory category(String code) {
        EcoDriveCategory category = new EcoDriveCategory();
        category.code = code;
        category.goodness = GoodnessTypes.poor;
        return category;
    }

    /**
     * order is read from the list size before each add, so the types are numbered 0, 1, 2 in the
     * order given.
     */
    private static EcoDriveCategoryTypes types(String... ids) {
        EcoDriveCategoryTypes types = new EcoDriveCategoryTypes();
        types.categoryTypes = new ArrayList<EcoDriveCategoryTypes.CategoryType>();
        for (String id : ids) {
            EcoDriveCategoryTypes.CategoryType type = new EcoDriveCategoryTypes.CategoryType();
            type.typeId = id;
            type.displayName = id.charAt(0) + id.substring(1).toLowerCase();
            type.order = types.categoryTypes.size();
            types.categoryTypes.add(type);
        }
        return types;
    }

    /**
     * Counts every row at the URI and closes the cursor in finally, even if getCount throws.
     */
    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
