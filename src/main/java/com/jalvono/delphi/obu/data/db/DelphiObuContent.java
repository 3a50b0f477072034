/*
 * Defines the SQLite contract behind the app's content provider: the table names, content URIs,
 * column lists, CREATE text, bulk INSERT text, and the converters between rows and models. Most
 * table classes keep a private {name, type} SCHEMA array, and the shared helpers build the CREATE
 * statement, the projection, the bulk insert column list and the binding order from it, so all
 * four always agree. A bulk insert needs getBulkInsertString and bindValuesInBulkInsert from the
 * same class, because values are bound by schema position. Readers take a cursor and read through
 * null-tolerant getters, which turn a NULL or unselected column into null, zero or false. The join
 * classes hold only a URI and, where given, an aliased projection, and they read through the same
 * getters.
 */
package com.jalvono.delphi.obu.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTypes;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.model.settings.AlertCatalog;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.domain.model.settings.ObuVehicleInfo;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.model.status.Address;
import com.jalvono.delphi.obu.domain.model.status.DTCCatalog;
import com.jalvono.delphi.obu.domain.model.status.DataMask;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;
import com.jalvono.delphi.obu.domain.model.status.RecentTrip;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatus;
import com.jalvono.delphi.obu.domain.model.status.VehicleEngineStatusFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthMapper;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocation;
import com.jalvono.delphi.obu.domain.model.status.VehicleLocationFormatted;
import com.jalvono.delphi.obu.domain.model.status.VehicleStaticMap;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertFormatted;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import roboguice.util.Ln;

/**
 * The contract of {@link DelphiObuProvider}: for each table its content URI, its columns (exact
 * case, as the readers name them), its CREATE statement, the bulk insert statement where the
 * provider bulk-inserts, and the static helpers that turn rows into models and models into
 * ContentValues. Every table has an "_id INTEGER PRIMARY KEY AUTOINCREMENT" column first. The
 * join classes have a URI whose single path segment is the join text the provider registers.
 */
public final class DelphiObuContent {

    /** Authority of the provider, the same literal every writer passes to applyBatch */
    public static final String AUTHORITY = "com.jalvono.delphi.obu.data.DelphiObuProvider";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** The query parameter the provider reads as the row limit of the recentTrip, alert and dtc routes */
    private static final String LIMIT_PARAMETER = "limit";

    /**
     * createTable writes this before any schema column, so _id is the first column of every table
     * it creates and matches slot 0 of projection(). AUTOINCREMENT makes SQLite never reuse the id
     * of a deleted row, so an id handed out earlier, such as an alert's id taken from _id, never
     * comes to name a different row.
     */
    private static final String ID_DEFINITION = "_id INTEGER PRIMARY KEY AUTOINCREMENT";

    /**
     * The class holds only static members and nested classes and is never instantiated.
     */
    private DelphiObuContent() {
    }

    /**
     * Returns the URI with a "limit" query parameter, e.g. alert?limit=5.
     */
    public static Uri setLimit(Uri uri, int limit) {
        // buildUpon keeps the existing path and query. appendQueryParameter adds to the query and
        // does not replace, so calling this twice gives a URI with two limit parameters, e.g.
        // alert?limit=5&limit=10.
        return uri.buildUpon().appendQueryParameter(LIMIT_PARAMETER, String.valueOf(limit)).build();
    }

    // ---------------------------------------------------------------------------------------
    // Shared helpers
    // ---------------------------------------------------------------------------------------

    private static Uri contentUri(String path) {
        // appendPath percent-encodes its argument into a single segment. That is how the join
        // classes' texts, which contain spaces, dots and equals signs, travel as one segment that
        // Uri.getPathSegments returns decoded.
        return BASE_CONTENT_URI.buildUpon().appendPath(path).build();
    }

    /** Column names of a {name, type} schema, without _id */
    private static String[] columns(String[][] schema) {
        // Takes element 0 of each {name, type} pair and keeps the schema order, which is the order
        // bulkInsertString lists the columns and bindValues binds them.
        String[] names = new String[schema.length];
        for (int i = 0; i < schema.length; i++) {
            names[i] = schema[i][0];
        }
        return names;
    }

    /** _id followed by the schema's columns */
    private static String[] projection(String[][] schema) {
        // The array is one slot longer than the schema to make room for the leading _id. For
        // example, the three-column userConfiguration schema gives {_id, userId, name, value}.
        String[] names = new String[schema.length + 1];
        names[0] = "_id";
        // Copies the schema names into slots 1 to n, directly after _id.
        System.arraycopy(columns(schema), 0, names, 1, schema.length);
        return names;
    }

    /**
     * Builds "CREATE TABLE IF NOT EXISTS name (_id ..., column type, ..., constraints)". For the
     * user table this is CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * userId TEXT UNIQUE). IF NOT EXISTS turns a call on an existing table into a no-op, so this
     * never changes the columns of a table that is already there.
     */
    private static void createTable(SQLiteDatabase db, String table, String[][] schema, String constraints) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(ID_DEFINITION);
        for (String[] column : schema) {
            // The type text is copied as written, so per-column clauses such as NOT NULL DEFAULT 0
            // or UNIQUE are carried in the second element of a schema pair.
            sql.append(", ").append(column[0]).append(' ').append(column[1]);
        }
        // Table-level clauses, such as a UNIQUE pair or a FOREIGN KEY, must follow every column
        // definition in SQLite, so they are appended after the loop.
        if (constraints != null) {
            sql.append(", ").append(constraints);
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }

    /**
     * Drops and recreates the table, so running it twice leaves the same empty table. Every
     * version change also clears the login session, so no row has to survive it.
     */
    private static void recreateTable(SQLiteDatabase db, String table, String[][] schema, String constraints) {
        // The drop is what lets the following CREATE IF NOT EXISTS take effect. Without it, the
        // old table would survive with its old columns, and the new columns the readers ask for
        // would be missing.
        db.execSQL("DROP TABLE IF EXISTS " + table);
        createTable(db, table, schema, constraints);
    }

    /**
     * Produces one ? per schema column in schema order, with no _id, so SQLite assigns _id itself.
     * For the alertType table the result is INSERT INTO alertType (typeId, name) VALUES (?, ?),
     * and a conflict of "IGNORE" turns the start into INSERT OR IGNORE INTO.
     */
    private static String bulkInsertString(String conflict, String table, String[][] schema) {
        StringBuilder sql = new StringBuilder("INSERT ");
        // With a null conflict no clause is written, and SQLite's default of ABORT applies: a
        // constraint violation fails that one statement.
        if (conflict != null) {
            sql.append("OR ").append(conflict).append(' ');
        }
        sql.append("INTO ").append(table).append(" (");
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < schema.length; i++) {
            // Separators go before every column except the first, so neither the column list nor
            // the placeholder list ends with a trailing comma.
            if (i > 0) {
                sql.append(", ");
                values.append(", ");
            }
            sql.append(schema[i][0]);
            values.append('?');
        }
        return sql.append(") VALUES (").append(values).append(')').toString();
    }

    /**
     * Binds the values to the statement made by bulkInsertString, one index per schema column; an
     * absent or null value binds NULL.
     */
    private static void bindValues(SQLiteStatement statement, ContentValues values, String[][] schema) {
        // Walks the same schema array that bulkInsertString used, so bind index i + 1 lands on the
        // i-th placeholder; SQLite bind indexes start at 1.
        for (int i = 0; i < schema.length; i++) {
            int index = i + 1;
            // ContentValues.get returns null both for a key that is absent and for a stored null,
            // so both bind NULL. Because every index is bound on each call, a statement reused for
            // the next row never keeps an earlier row's value in a column the new values leave
            // out.
            Object value = values.get(schema[i][0]);
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof Boolean) {
                statement.bindLong(index, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                // The remaining Number types, such as Integer, Long, Short and Byte, are bound as
                // 64-bit integers.
                statement.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof byte[]) {
                statement.bindBlob(index, (byte[]) value);
            } else {
                // Anything else, Strings included, is bound as its toString() text.
                statement.bindString(index, value.toString());
            }
        }
    }

    /**
     * Puts the cursor on a row: a cursor still before its first row is moved to it. False for a
     * null or empty cursor.
     */
    private static boolean onRow(Cursor cursor) {
        // Handling null here lets each reader pass a query result straight in without checking it
        // first.
        if (cursor == null) {
            return false;
        }
        // A cursor that is already on a row stays on it, so a caller that has moved to a later row
        // reads that row. A cursor before the start or past the end is moved to the first row. An
        // empty cursor is both before first and after last, and moveToFirst returns false for it,
        // which is how an empty result gives false.
        if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return cursor.moveToFirst();
        }
        return true;
    }

    private static int index(Cursor cursor, String column) {
        // getColumnIndex returns -1 for a column the query did not select, and isNull treats that
        // as NULL. A reader can therefore ask for a column that is not in the projection and get a
        // default instead of an error.
        return cursor.getColumnIndex(column);
    }

    private static boolean isNull(Cursor cursor, String column) {
        // A missing column counts as NULL, so the typed getters return null, 0 or false instead of
        // reading index -1.
        int i = index(cursor, column);
        return i < 0 || cursor.isNull(i);
    }

    private static String getString(Cursor cursor, String column) {
        // Returns null, not an empty string, for a NULL or unselected column.
        return isNull(cursor, column) ? null : cursor.getString(index(cursor, column));
    }

    private static long getLong(Cursor cursor, String column) {
        // Returns 0 for NULL, so a stored 0 and a missing value look the same. Readers that must
        // tell them apart test isNull first, as getVehicleAlert does for timestamp.
        return isNull(cursor, column) ? 0L : cursor.getLong(index(cursor, column));
    }

    private static int getInt(Cursor cursor, String column) {
        return isNull(cursor, column) ? 0 : cursor.getInt(index(cursor, column));
    }

    private static double getDouble(Cursor cursor, String column) {
        return isNull(cursor, column) ? 0d : cursor.getDouble(index(cursor, column));
    }

    private static float getFloat(Cursor cursor, String column) {
        return isNull(cursor, column) ? 0f : cursor.getFloat(index(cursor, column));
    }

    private static boolean getBoolean(Cursor cursor, String column) {
        // Any nonzero integer counts as true, so 1, 2 and -1 all read as true. A NULL or
        // unselected column reads as false through getInt's zero.
        return getInt(cursor, column) != 0;
    }

    /** A date stored as epoch milliseconds, or null */
    private static Date getDate(Cursor cursor, String column) {
        // Returns null, not the epoch, for a NULL column. A stored 0 gives a Date at the epoch
        // rather than null.
        return isNull(cursor, column) ? null : new Date(cursor.getLong(index(cursor, column)));
    }

    private static Long time(Date date) {
        // The inverse of getDate: a null Date stays null, so ContentValues stores NULL, and
        // getDate reads that back as null.
        return date == null ? null : date.getTime();
    }

    private static String name(Enum<?> value) {
        // Turns an enum into its constant name and keeps null as null. valueOf on that name gives
        // the same constant back.
        return value == null ? null : value.name();
    }

    // ---------------------------------------------------------------------------------------
    // Tables
    // ---------------------------------------------------------------------------------------

    /**
     * Latest engine readings of a vehicle, one row per vehicle; the columns are the
     * VehicleEngineStatus field names.
     */
    public static final class VehicleStatusContent {
        public static final String TABLE_NAME = "vehicleStatus";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * vehicleId carries no UNIQUE constraint. The one-row-per-vehicle rule is kept by writers
         * that hold AbstractDBWriter.VEHICLE_ROW_LOCK while they read the row and then replace or
         * add it.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"accelerationXYZ", "REAL"},
                {"batteryPercentage", "REAL"},
                {"batteryVoltage", "REAL"},
                {"coolantTemperature", "REAL"},
                {"engineRPM", "INTEGER"},
                {"fuelCostCADPerL", "REAL"},
                {"fuelCostUSDPerG", "REAL"},
                {"fuelLevel", "INTEGER"},
                {"ignitionStateON", "INTEGER"},
                {"lastFillupDate", "INTEGER"},
                {"massAirFlow", "INTEGER"},
                {"mileageLPer100KM", "REAL"},
                {"mileageMPG", "REAL"},
                {"odometer", "REAL"}};
        /**
         * The projection is _id followed by the fifteen schema columns in schema order.
         */
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        /**
         * This table has no table-level constraints, so null is passed and nothing is appended
         * after the columns.
         */
        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * Both version numbers are ignored, so an upgrade of any size takes the same
         * drop-and-create path. The same holds for every upgradeTable in this file.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * Every schema column is put, so an update with these values overwrites the whole row.
         * lastFillupDate goes through time() and is stored as NULL when the status has no date.
         */
        public static ContentValues getContentValues(String vehicleId, VehicleEngineStatus status) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleId", vehicleId);
            cv.put("accelerationXYZ", status.accelerationXYZ);
            cv.put("batteryPercentage", status.batteryPercentage);
            cv.put("batteryVoltage", status.batteryVoltage);
            cv.put("coolantTemperature", status.coolantTemperature);
            cv.put("engineRPM", status.engineRPM);
            cv.put("fuelCostCADPerL", status.fuelCostCADPerL);
            cv.put("fuelCostUSDPerG", status.fuelCostUSDPerG);
            cv.put("fuelLevel", status.fuelLevel);
            cv.put("ignitionStateON", status.ignitionStateON);
            cv.put("lastFillupDate", time(status.lastFillupDate));
            cv.put("massAirFlow", status.massAirFlow);
            cv.put("mileageLPer100KM", status.mileageLPer100KM);
            cv.put("mileageMPG", status.mileageMPG);
            cv.put("odometer", status.odometer);
            return cv;
        }

        /**
         * Formats the first row for display; with no row it returns an empty formatted status, so
         * the result is never null. The data mask flags are left false for the caller to set.
         */
        public static VehicleEngineStatusFormatted getVehicleEngineStatus(Context context, Cursor cursor) {
            if (!onRow(cursor)) {
                return new VehicleEngineStatusFormatted();
            }
            // All columns are read before a constructor is chosen, so both branches work from the
            // same values. batteryVoltage and fuelLevel are read as text because the formatted
            // model takes them as strings.
            float acceleration = getFloat(cursor, "accelerationXYZ");
            float batteryPercentage = getFloat(cursor, "batteryPercentage");
            String batteryVoltage = getString(cursor, "batteryVoltage");
            float coolant = getFloat(cursor, "coolantTemperature");
            int rpm = getInt(cursor, "engineRPM");
            float cadPerL = getFloat(cursor, "fuelCostCADPerL");
            float usdPerG = getFloat(cursor, "fuelCostUSDPerG");
            String fuelLevel = getString(cursor, "fuelLevel");
            boolean ignition = getBoolean(cursor, "ignitionStateON");
            Date lastFillup = getDate(cursor, "lastFillupDate");
            int massAirFlow = getInt(cursor, "massAirFlow");
            float lPer100 = getFloat(cursor, "mileageLPer100KM");
            float mpg = getFloat(cursor, "mileageMPG");
            double odometer = getDouble(cursor, "odometer");

            // The full constructor is used only when a fill-up date exists. The other branch fills
            // an empty model field by field.
            if (lastFillup != null) {
                return new VehicleEngineStatusFormatted(context, acceleration, batteryPercentage, batteryVoltage,
                        coolant, rpm, cadPerL, usdPerG, fuelLevel, ignition, lastFillup, massAirFlow, lPer100, mpg,
                        odometer, false, false);
            }
            // Without a fill-up date the formatted date stays empty; every other field is set as
            // the full constructor sets it.
            VehicleEngineStatusFormatted formatted = new VehicleEngineStatusFormatted();
            formatted.setAccelerationXYZ(acceleration);
            // The stored fraction is scaled to a percentage and turned into text; a stored 0.5
            // becomes "50.0".
            formatted.setBatteryPercentage(String.valueOf(batteryPercentage * 100));
            formatted.setBatteryVoltage(batteryVoltage);
            formatted.setCoolantTemperature(context, coolant);
            formatted.setEngineRPM(context, rpm);
            formatted.setFuelCostCADPerL(context, cadPerL);
            formatted.setFuelCostUSDPerG(context, usdPerG);
            formatted.setFuelLevel(fuelLevel);
            formatted.setIgnitionStateON(ignition);
            formatted.setMassAirFlow(massAirFlow);
            formatted.setMileageLPer100KM(context, lPer100);
            formatted.setMileageMPG(context, mpg);
            formatted.setOdometerMiles(odometer);
            // Both flags are set to false, matching the last two arguments passed to the full
            // constructor above, so the two branches give the same mask state.
            formatted.setFuelDataMaskEnabled(false);
            formatted.setBatteryDataMaskEnabled(false);
            return formatted;
        }
    }

    /**
     * Live tracking state per vehicle: whether the app is polling the vehicle's location, and
     * until when.
     */
    public static final class LiveTrackingContent {
        public static final String TABLE_NAME = "livetracking";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * polling defaults to 0, so a row inserted without that column counts as not polling in
         * isVehiclePolling. startTime and durationSeconds are stored as the caller gives them.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"polling", "INTEGER NOT NULL DEFAULT 0"},
                {"durationSeconds", "INTEGER"},
                {"startTime", "INTEGER"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * polling is put as a Boolean and stored as 1 or 0, the value that isVehiclePolling
         * matches with "polling = 1".
         */
        public static ContentValues getContentValues(String vehicleId, boolean polling, int durationSeconds, long startTime) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleId", vehicleId);
            cv.put("polling", polling);
            cv.put("durationSeconds", durationSeconds);
            cv.put("startTime", startTime);
            return cv;
        }

        /**
         * @return true when a row of the vehicle says its location is being polled
         */
        public static boolean isVehiclePolling(ContentResolver resolver, String vehicleId) {
            // Only _id is projected because only the row count matters. The vehicle id is passed
            // as a selection argument, so it is bound as text and compared with the TEXT vehicleId
            // column.
            Cursor cursor = resolver.query(CONTENT_URI, new String[]{"_id"}, "vehicleId = ? AND polling = 1",
                    new String[]{vehicleId}, null);
            // ContentResolver.query may return null, and a null result is treated as not polling.
            if (cursor == null) {
                return false;
            }
            try {
                // Any matching row counts, so two polling rows for one vehicle still give true.
                return cursor.getCount() > 0;
            } finally {
                // Closing in finally releases the cursor even if getCount throws.
                cursor.close();
            }
        }
    }

    /**
     * The keyless ride command being sent per user, vehicle and OBU, with its progress (_status)
     * and outcome (_resultCode); the command itself is Java-serialized into "command".
     */
    public static final class KeyfobCommandContent {
        public static final String TABLE_NAME = "keyfobCommandStatus";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * The command column holds the object's Java serialization bytes, which
         * createKeylessRideCommand reads back. _status and _resultCode hold integers for the
         * command's progress and outcome.
         */
        private static final String[][] SCHEMA = {
                {"userId", "TEXT"},
                {"vehicleId", "TEXT"},
                {"obuId", "TEXT"},
                {"commandLabel", "TEXT"},
                {"command", "BLOB"},
                {"_status", "INTEGER"},
                {"_resultCode", "INTEGER"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * Reads the command of the current row (the first row if the cursor is not on one).
         *
         * @return the command, or null when there is no row, no command or the bytes cannot be read
         */
        public static KeylessRideCommand createKeylessRideCommand(Cursor cursor) {
            // The NULL check comes before getBlob. A NULL blob would give null bytes, and
            // ByteArrayInputStream would throw NullPointerException on them outside the handled
            // exceptions.
            if (!onRow(cursor) || isNull(cursor, "command")) {
                return null;
            }
            byte[] bytes = cursor.getBlob(index(cursor, "command"));
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new ByteArrayInputStream(bytes));
                // readObject throws ClassNotFoundException when the stored class is not available
                // in this app. The cast throws ClassCastException when the stored object is of
                // some other class.
                return (KeylessRideCommand) in.readObject();
            } catch (IOException e) {
                Ln.w(e, "unreadable keyless ride command");
            } catch (ClassNotFoundException e) {
                Ln.w(e, "unreadable keyless ride command");
            } catch (ClassCastException e) {
                Ln.w(e, "unreadable keyless ride command");
            } finally {
                // in is null only when the constructor threw, and in that case there is nothing to
                // close.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                        // nothing left to release
                    }
                }
            }
            // This line is reached only after one of the three caught failures has been logged.
            return null;
        }
    }

    /**
     * Devices paired with an OBU over Bluetooth: authorization flag, starting count and the
     * Base64 cipher the keyfob screen needs to talk to the OBU. Note the "obuID" spelling.
     */
    public static final class BluetoothPairedDeviceContent {
        public static final String TABLE_NAME = "bluetoothPairedDevices";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * There is no UNIQUE constraint, so a bulk insert of a device that is already stored adds
         * a second row for it.
         */
        private static final String[][] SCHEMA = {
                {"obuID", "TEXT"},
                {"friendlyName", "TEXT"},
                {"authorized", "INTEGER"},
                {"startingCount", "INTEGER"},
                {"cipher", "TEXT"},
                {"bluetoothDeviceAddressBase64", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * The result is INSERT INTO bluetoothPairedDevices (obuID, friendlyName, authorized,
         * startingCount, cipher, bluetoothDeviceAddressBase64) VALUES (?, ?, ?, ?, ?, ?), with no
         * conflict clause.
         */
        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        /**
         * Binds by this class's own SCHEMA, so the statement must come from this class's
         * getBulkInsertString. A statement built for another table would receive values in the
         * wrong slots.
         */
        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }
    }

    /**
     * Last known location of a vehicle, one row per vehicle.
     */
    public static final class VehicleLocationContent {
        public static final String TABLE_NAME = "vehicleLocation";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * As in vehicleStatus, no constraint enforces one row per vehicle. Writers that hold
         * VEHICLE_ROW_LOCK keep that rule.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"latitude", "REAL"},
                {"longitude", "REAL"},
                {"heading", "REAL"},
                {"speed", "REAL"},
                {"dateObserved", "INTEGER"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * heading and speed are stored, but getVehicleLocationFormatted reads only latitude,
         * longitude and dateObserved.
         */
        public static ContentValues getContentValues(String vehicleId, VehicleLocation location) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleId", vehicleId);
            cv.put("latitude", location.latitude);
            cv.put("longitude", location.longitude);
            cv.put("heading", location.heading);
            cv.put("speed", location.speed);
            cv.put("dateObserved", time(location.dateObserved));
            return cv;
        }

        /**
         * Formats the current row (the caller has moved to it), with its time in the user's time
         * format.
         */
        public static VehicleLocationFormatted getVehicleLocationFormatted(Context context, String timeFormat, Cursor cursor) {
            // Moves a cursor that is not yet on a row to its first row. A cursor that the caller
            // has already placed keeps its row.
            onRow(cursor);
            // A NULL latitude or longitude reads as 0, and a NULL dateObserved gives a null Date.
            return new VehicleLocationFormatted(context, getDouble(cursor, "latitude"), getDouble(cursor, "longitude"),
                    getDate(cursor, "dateObserved"), timeFormat);
        }
    }

    /**
     * A vehicle's recent trips (ignition cycles), one row per (vehicleId, ignitionCycleId). The
     * trip's start and end locations live in recentTripVehicleLocation and go with the trip
     * when it is deleted.
     */
    public static final class RecentTripContent {
        public static final String TABLE_NAME = "recentTrip";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * Both key columns are NOT NULL, so a trip without a vehicle id or ignition cycle id
         * cannot be stored. CONSTRAINTS below makes the pair unique.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT NOT NULL"},
                {"ignitionCycleId", "TEXT NOT NULL"},
                {"startTime", "INTEGER"},
                {"endTime", "INTEGER"},
                {"distanceKm", "REAL"}};
        /**
         * This pair is the parent key that recentTripVehicleLocation's foreign key references.
         * SQLite requires the parent columns of a foreign key to be a PRIMARY KEY or carry a
         * UNIQUE index, and this clause provides it.
         */
        private static final String CONSTRAINTS = "UNIQUE (vehicleId, ignitionCycleId)";
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, CONSTRAINTS);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, CONSTRAINTS);
        }

        /** A trip already stored is skipped, so a bulk insert never fails on a repeated trip */
        public static String getBulkInsertString() {
            // The result is INSERT OR IGNORE INTO recentTrip (vehicleId, ignitionCycleId,
            // startTime, endTime, distanceKm) VALUES (?, ?, ?, ?, ?). A skipped row leaves the
            // stored start, end and distance as they were. OR IGNORE also applies to NOT NULL, so
            // a row with a NULL key column is skipped silently.
            return bulkInsertString("IGNORE", TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }
    }

    /**
     * Start and end location of each recent trip (locationType "start" or "end"), with the
     * address the geocoder later adds.
     */
    public static final class RecentTripVehicleLocationContent {
        public static final String TABLE_NAME = "recentTripVehicleLocation";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * These are the texts stored in locationType to tell a trip's start point from its end
         * point.
         */
        public static final String LOCATION_TYPE_START = "start";
        public static final String LOCATION_TYPE_END = "end";
        /**
         * The key pair must match a recentTrip row. While SQLite enforces foreign keys, the trip
         * therefore has to be inserted before its locations.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT NOT NULL"},
                {"ignitionCycleId", "TEXT NOT NULL"},
                {"locationType", "TEXT"},
                {"latitude", "REAL"},
                {"longitude", "REAL"},
                {"dateObserved", "INTEGER"},
                {"addressNumberStreet", "TEXT"},
                {"addressCityState", "TEXT"},
                {"addressLanguage", "TEXT"}};
        // Deleting a trip deletes its locations; the provider has no delete route for this table.
        private static final String CONSTRAINTS = "FOREIGN KEY (vehicleId, ignitionCycleId) REFERENCES "
                + "recentTrip (vehicleId, ignitionCycleId) ON DELETE CASCADE";
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, CONSTRAINTS);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, CONSTRAINTS);
        }

        /**
         * There is no conflict clause and no UNIQUE constraint here, so inserting a trip's start
         * point twice gives two start rows.
         */
        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }

        /**
         * A trip's start or end point, observed at the given time (epoch milliseconds).
         */
        public static ContentValues getContentValues(String vehicleId, String ignitionCycleId, String locationType,
                                                     RecentTrip.TripPoint point, long dateObserved) {
            // addressLanguage is not put here and stays NULL on a new row; getAddressContentValues
            // sets it together with the address once the geocoder has answered.
            ContentValues cv = new ContentValues();
            cv.put("vehicleId", vehicleId);
            cv.put("ignitionCycleId", ignitionCycleId);
            cv.put("locationType", locationType);
            cv.put("latitude", point.latitude);
            cv.put("longitude", point.longitude);
            cv.put("dateObserved", dateObserved);
            cv.put("addressNumberStreet", point.addressNumberStreet);
            cv.put("addressCityState", point.addressCityState);
            return cv;
        }

        /**
         * The address columns of a geocoded trip location, in the language it was asked in.
         */
        public static ContentValues getAddressContentValues(String language, GeocoderResult result) {
            // Only the three address columns are put, so an update with these values leaves the
            // row's key, type, coordinates and time as they were.
            ContentValues cv = new ContentValues();
            cv.put("addressNumberStreet", result.addressNumberStreet);
            cv.put("addressCityState", result.addressCityState);
            cv.put("addressLanguage", language);
            return cv;
        }
    }

    /**
     * A vehicle's alerts; vehicleId is stored as its decimal string.
     */
    public static final class AlertContent {
        public static final String TABLE_NAME = "alert";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * vehicleId is TEXT holding the decimal id, while VehicleAlert.vehicleId is an int, which
         * getVehicleAlert reads with getInt. No column is unique, so the same rowKey can be stored
         * twice.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"alertHeader", "TEXT"},
                {"description", "TEXT"},
                {"timestamp", "INTEGER"},
                {"limitValue", "REAL"},
                {"units", "TEXT"},
                {"rowKey", "TEXT"},
                {"entered", "INTEGER"},
                {"alertType", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * The result has nine placeholders, from vehicleId to alertType, and no conflict clause.
         */
        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }

        /**
         * Reads the cursor's current row; the alert's id is the row's _id.
         */
        public static VehicleAlert getVehicleAlert(Cursor cursor) {
            // Reads whichever row the cursor is on and does not move the cursor, so a caller
            // iterates, as getVehicleAlerts does.
            VehicleAlert alert = new VehicleAlert();
            alert.id = getInt(cursor, "_id");
            alert.vehicleId = getInt(cursor, "vehicleId");
            alert.alertHeader = getString(cursor, "alertHeader");
            alert.description = getString(cursor, "description");
            // timestamp is tested for NULL first so that a missing time stays null instead of
            // becoming 0 through getLong.
            alert.timestamp = isNull(cursor, "timestamp") ? null : getLong(cursor, "timestamp");
            // Unlike timestamp, a NULL limitValue becomes 0.
            alert.limitValue = getDouble(cursor, "limitValue");
            alert.units = getString(cursor, "units");
            alert.rowKey = getString(cursor, "rowKey");
            alert.entered = getBoolean(cursor, "entered");
            alert.alertType = getString(cursor, "alertType");
            return alert;
        }

        /**
         * Formats every row of the cursor, from the first; a null cursor gives an empty list. The
         * list can be added to.
         */
        public static List<VehicleAlertFormatted> getVehicleAlerts(Context context, String timeFormat, Cursor cursor,
                                                                   MeasurementSystemType measurementSystemType) {
            List<VehicleAlertFormatted> alerts = new ArrayList<VehicleAlertFormatted>();
            // moveToFirst starts from the first row even if the cursor was moved earlier, and it
            // returns false on an empty cursor, so an empty result gives an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // One formatted alert is added per row in cursor order, so the list follows
                    // the sort order of the query.
                    alerts.add(new VehicleAlertFormatted(context, getVehicleAlert(cursor), timeFormat,
                            measurementSystemType));
                } while (cursor.moveToNext());
            }
            return alerts;
        }
    }

    /**
     * A vehicle's diagnostic trouble codes. Their titles come from dtcDefinition: the provider
     * queries this table joined to it on code, with _id and code taken from dtc and title from
     * dtcDefinition, so every other column name here must not exist in dtcDefinition.
     */
    public static final class DTCContent {
        public static final String TABLE_NAME = "dtc";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"code", "TEXT"},
                {"troubleCodeId", "INTEGER"},
                {"cleared", "INTEGER"},
                {"description", "TEXT"},
                {"dtcId", "INTEGER"},
                {"timestamp", "INTEGER"},
                {"viewed", "INTEGER"}};
        /**
         * The plain table projection has no title. PROJECTION below adds title, which only a query
         * through the dtc / dtcDefinition join can supply.
         */
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);
        /** The columns read through the dtc / dtcDefinition join */
        public static final String[] PROJECTION = {"_id", "vehicleId", "code", "title", "troubleCodeId", "cleared",
                "description", "dtcId", "timestamp", "viewed"};

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }

        /**
         * title is not put because this table has no title column. cleared and viewed are
         * Booleans, stored as 1 or 0 and read back with getBoolean.
         */
        public static ContentValues getContentValues(String vehicleId, DiagnosticTroubleCode code) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleId", vehicleId);
            cv.put("code", code.code);
            cv.put("troubleCodeId", code.troubleCodeId);
            cv.put("cleared", code.cleared);
            cv.put("description", code.description);
            cv.put("dtcId", code.dtcId);
            cv.put("timestamp", code.timestamp);
            cv.put("viewed", code.viewed);
            return cv;
        }

        /**
         * Reads the cursor's current row of the join; the title is null when the catalog has no
         * definition for the code.
         */
        public static DiagnosticTroubleCode getDiagnosticTroubleCode(Cursor cursor) {
            // Reads the current row without moving it. A NULL timestamp becomes 0 through getLong,
            // and NULL cleared or viewed columns become false.
            return new DiagnosticTroubleCode(getInt(cursor, "troubleCodeId"), getBoolean(cursor, "cleared"),
                    getString(cursor, "title"), getString(cursor, "code"), getString(cursor, "description"),
                    getInt(cursor, "dtcId"), getLong(cursor, "timestamp"), getBoolean(cursor, "viewed"));
        }

        /**
         * Formats every row of the cursor, from the first; a null cursor gives an empty list. The
         * list can be added to.
         */
        public static List<VehicleHealthFormatted> getFormattedDTCS(Context context, String timeFormat, Cursor cursor) {
            // All rows are collected into models first and then formatted in one call, so
            // VehicleHealthMapper receives the whole list at once.
            List<DiagnosticTroubleCode> codes = new ArrayList<DiagnosticTroubleCode>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    codes.add(getDiagnosticTroubleCode(cursor));
                } while (cursor.moveToNext());
            }
            return VehicleHealthMapper.getFormattedHealth(context, timeFormat, codes);
        }
    }

    /**
     * The user's vehicles, as identified by the cloud; configuredObuId is the OBU connected to
     * the vehicle (empty or null when none).
     */
    public static final class VehicleContent {
        public static final String TABLE_NAME = "vehicle";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * vehicleId is TEXT with no UNIQUE constraint. The join classes match it against
         * vehicleReference.vehicleId as text.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"userId", "TEXT"},
                {"year", "TEXT"},
                {"make", "TEXT"},
                {"model", "TEXT"},
                {"vin", "TEXT"},
                {"nickname", "TEXT"},
                {"description", "TEXT"},
                {"friendlyName", "TEXT"},
                {"configuredObuId", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * The identification columns of a vehicle of the user. vehicleId is put only when the
         * identification carries one (a snapshot's may not), so an update keeps the row's id; a
         * missing connected device id clears configuredObuId.
         */
        public static ContentValues getContentValues(String userId, VehicleIdentification identification) {
            ContentValues cv = new ContentValues();
            // An id of 0 means the identification carries none, and the column is left out rather
            // than set to "0". An id of 4711 is stored as the text "4711".
            if (identification.vehicleId != 0) {
                cv.put("vehicleId", String.valueOf(identification.vehicleId));
            }
            cv.put("userId", userId);
            cv.put("year", identification.year);
            cv.put("make", identification.make);
            cv.put("model", identification.model);
            cv.put("vin", identification.vin);
            cv.put("nickname", identification.nickname);
            cv.put("description", identification.description);
            cv.put("friendlyName", identification.friendlyName);
            Integer connectedDeviceId = identification.getConnectedDeviceId();
            // Connected device 12 is stored as the text "12", the form that the ObuVehicleContent
            // join compares with obu.obuId.
            cv.put("configuredObuId", connectedDeviceId == null ? null : String.valueOf(connectedDeviceId));
            return cv;
        }
    }

    /**
     * The user's OBUs (vehicle data devices) with their type and hotspot mode.
     */
    public static final class ObuContent {
        public static final String TABLE_NAME = "obu";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * obuId is TEXT. getContentValues writes String.valueOf of the model's id, the same
         * decimal form that vehicle.configuredObuId holds, so the join can compare the two.
         */
        private static final String[][] SCHEMA = {
                {"obuId", "TEXT"},
                {"userId", "TEXT"},
                {"typeId", "TEXT"},
                {"typeVersion", "TEXT"},
                {"hotspotMode", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * The OBU's columns; type id and version are put only when the OBU carries them, so an
         * update from a snapshot (which has none) keeps the stored type.
         */
        public static ContentValues getContentValues(String userId, Obu obu) {
            ContentValues cv = new ContentValues();
            cv.put("obuId", String.valueOf(obu.obuId));
            cv.put("userId", userId);
            // hotspotMode is always put, even when null, so an update with these values overwrites
            // it. typeId and typeVersion, by contrast, are kept unless the OBU has them.
            cv.put("hotspotMode", obu.hotspotMode);
            if (obu.typeId != null) {
                cv.put("typeId", obu.typeId);
            }
            if (obu.typeVersion != null) {
                cv.put("typeVersion", obu.typeVersion);
            }
            return cv;
        }
    }

    /**
     * The signed-in users.
     */
    public static final class UserContent {
        public static final String TABLE_NAME = "user";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * userId is UNIQUE, so a plain insert of a user who is already stored breaks the
         * constraint and fails.
         */
        private static final String[][] SCHEMA = {
                {"userId", "TEXT UNIQUE"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * Only the id is put; the user's details are kept in userProfileInfo.
         */
        public static ContentValues getContentValues(String userId) {
            ContentValues cv = new ContentValues();
            cv.put("userId", userId);
            return cv;
        }
    }

    /**
     * Which data categories (e.g. "LOCATION", "FUELLEVEL", "BATTERYVOLTAGE") a vehicle's
     * readings may show.
     */
    public static final class DataMaskContent {
        public static final String TABLE_NAME = "dataMask";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * available is stored as 1 or 0 per category. No constraint stops a category from having
         * two rows for one vehicle.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"available", "INTEGER"},
                {"categoryEnum", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }

        public static ContentValues getContentValues(String vehicleId, boolean available, String categoryEnum) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleId", vehicleId);
            cv.put("available", available);
            cv.put("categoryEnum", categoryEnum);
            return cv;
        }

        /**
         * Every row of the cursor, from the first, keyed by category; empty for a null cursor.
         */
        public static Hashtable<String, DataMask> getDataMasks(Cursor cursor) {
            // Hashtable accepts neither null keys nor null values, which is why a row with a NULL
            // category is skipped below.
            Hashtable<String, DataMask> masks = new Hashtable<String, DataMask>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String category = getString(cursor, "categoryEnum");
                    if (category != null) {
                        // A later row with the same category replaces an earlier one, so with
                        // duplicates the last row in cursor order wins.
                        masks.put(category, new DataMask(getBoolean(cursor, "available"), category));
                    }
                } while (cursor.moveToNext());
            }
            return masks;
        }
    }

    /**
     * A vehicle's geofences; the outline is stored as JSON text.
     */
    public static final class GeofenceContent {
        public static final String TABLE_NAME = "geofence";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * geofenceID and vehicleID end in a capital ID, unlike vehicleId in the other tables.
         * SQLite matches column names without regard to case, but bindValues looks up
         * ContentValues keys by exact case, so a value put under "vehicleId" would be bound as
         * NULL here.
         */
        private static final String[][] SCHEMA = {
                {"geofenceID", "INTEGER"},
                {"vehicleID", "TEXT"},
                {"enabled", "INTEGER"},
                {"name", "TEXT"},
                {"geofenceTypeEnum", "TEXT"},
                {"radius_meters", "INTEGER"},
                {"coordinates_outline", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }
    }

    /**
     * Keyless ride keyfobs paired with a user's OBU and vehicle.
     */
    public static final class KeylessRidePairContent {
        public static final String TABLE_NAME = "keylessRidePair";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * No constraints apply, so pairing the same keyfob twice stores two rows.
         */
        private static final String[][] SCHEMA = {
                {"userId", "TEXT"},
                {"obuId", "TEXT"},
                {"vehicleId", "TEXT"},
                {"keyfobId", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }
    }

    /**
     * The user's configuration entries as name / value pairs.
     */
    public static final class UserConfigurationContent {
        public static final String TABLE_NAME = "userConfiguration";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * Every setting is stored as text, whatever its kind. No UNIQUE constraint covers (userId,
         * name), so a name can appear more than once.
         */
        private static final String[][] SCHEMA = {
                {"userId", "TEXT"},
                {"name", "TEXT"},
                {"value", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }
    }

    /**
     * The keyfob authorization record per OBU and device Bluetooth address, with its counts;
     * rows are built and read by data.db.keyfob.AuthorizationDeviceCountRecordMapper.
     */
    public static final class AuthorizationDeviceRecordContent {
        public static final String TABLE_NAME = "authorizationDeviceRecord";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * The device's Bluetooth address and the cipher are stored as Base64 or plain text, and
         * the two counts as integers.
         */
        private static final String[][] SCHEMA = {
                {"obuId", "TEXT"},
                {"deviceBTAddrBase64", "TEXT"},
                {"cipher", "TEXT"},
                {"startingCount", "INTEGER"},
                {"currentCount", "INTEGER"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }
    }

    /**
     * The keyless ride commands an OBU supports, per user, vehicle and OBU.
     */
    public static final class KeyfobSupportedCommandsContent {
        public static final String TABLE_NAME = "keyfobSupportedCommands";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * commandPayload is text here, unlike keyfobCommandStatus.command, which holds serialized
         * bytes in a BLOB.
         */
        private static final String[][] SCHEMA = {
                {"userId", "TEXT"},
                {"vehicleId", "TEXT"},
                {"obuId", "TEXT"},
                {"labelFunction", "TEXT"},
                {"commandPayload", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }
    }

    /**
     * State of the latest vehicle snapshot request per vehicle: its request id, state (18 in
     * progress, 32 complete), the final status code and message, and whether it was cancelled.
     */
    public static final class SnapshotRequestContent {
        public static final String TABLE_NAME = "snapshotRequest";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * The states are plain ints so that the state column stores them as INTEGER and a
         * selection can test, for example, state = 18.
         */
        public static final int STATE_IN_PROGRESS = 18;
        public static final int STATE_COMPLETE = 32;
        /**
         * cancelled defaults to 0, so a request row inserted without that column reads as not
         * cancelled.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"requestId", "INTEGER"},
                {"requestDate", "INTEGER"},
                {"state", "INTEGER"},
                {"statusCode", "INTEGER"},
                {"statusMessage", "TEXT"},
                {"cancelled", "INTEGER NOT NULL DEFAULT 0"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }
    }

    /**
     * Which of the user's vehicles are referenced, which one is selected (the current vehicle)
     * and which are visible on the map.
     */
    public static final class VehicleReferenceContent {
        public static final String TABLE_NAME = "vehicleReference";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * selected defaults to 0 and visibility to 1, so a reference inserted without them is
         * unselected and shown on the map. No constraint limits a user to one selected row.
         */
        private static final String[][] SCHEMA = {
                {"userId", "TEXT"},
                {"vehicleId", "TEXT"},
                {"selected", "INTEGER NOT NULL DEFAULT 0"},
                {"visibility", "INTEGER NOT NULL DEFAULT 1"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * Both flags are put as Booleans and stored as 1 or 0.
         */
        public static ContentValues getContentValues(String userId, String vehicleId, boolean selected, boolean visible) {
            ContentValues cv = new ContentValues();
            cv.put("userId", userId);
            cv.put("vehicleId", vehicleId);
            cv.put("selected", selected);
            cv.put("visibility", visible);
            return cv;
        }
    }

    /**
     * The user's profile; the columns are the UserProfileInfo field names, the default map
     * coordinates split into a latitude and a longitude column.
     */
    public static final class UserProfileInfoContent {
        public static final String TABLE_NAME = "userProfileInfo";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * defaultMapLatitude and defaultMapLongitude hold the two halves of
         * UserProfileInfo.defaultMapCoordinates, which has no column of its own.
         */
        private static final String[][] SCHEMA = {
                {"userId", "TEXT"},
                {"city", "TEXT"},
                {"country", "TEXT"},
                {"defaultLocale", "TEXT"},
                {"eulaAgreed", "INTEGER"},
                {"firstName", "TEXT"},
                {"lastName", "TEXT"},
                {"mobileNumber", "TEXT"},
                {"phoneNumber", "TEXT"},
                {"notificationLocale", "TEXT"},
                {"stateProv", "TEXT"},
                {"streetAddress1", "TEXT"},
                {"streetAddress2", "TEXT"},
                {"userEmail", "TEXT"},
                {"userProfileName", "TEXT"},
                {"postalCode", "TEXT"},
                {"ivoxSSOToken", "TEXT"},
                {"firstTimeCredentialUpdateComplete", "INTEGER"},
                {"passwordReset", "INTEGER"},
                {"measurementSystem", "TEXT"},
                {"timeFormat", "TEXT"},
                {"defaultMapLatitude", "REAL"},
                {"defaultMapLongitude", "REAL"},
                {"notificationTimeZone", "TEXT"},
                {"driverScore", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * Every profile column of the user. The SSO token and driver score are put only when the
         * profile has them, so saving a profile from the cloud keeps the stored ones.
         */
        public static ContentValues getContentValues(String userId, UserProfileInfo info) {
            ContentValues cv = new ContentValues();
            cv.put("userId", userId);
            cv.put("city", info.city);
            cv.put("country", info.country);
            cv.put("defaultLocale", info.defaultLocale);
            cv.put("eulaAgreed", info.eulaAgreed);
            cv.put("firstName", info.firstName);
            cv.put("lastName", info.lastName);
            cv.put("mobileNumber", info.mobileNumber);
            cv.put("phoneNumber", info.phoneNumber);
            cv.put("notificationLocale", info.notificationLocale);
            cv.put("stateProv", info.stateProv);
            cv.put("streetAddress1", info.streetAddress1);
            cv.put("streetAddress2", info.streetAddress2);
            cv.put("userEmail", info.userEmail);
            cv.put("userProfileName", info.userProfileName);
            cv.put("postalCode", info.postalCode);
            cv.put("firstTimeCredentialUpdateComplete", info.firstTimeCredentialUpdateComplete);
            cv.put("passwordReset", info.passwordReset);
            cv.put("measurementSystem", info.measurementSystem);
            cv.put("timeFormat", info.timeFormat);
            // Both halves are written or both are cleared, so the row never keeps one coordinate
            // from an older profile beside a new one.
            if (info.defaultMapCoordinates != null) {
                cv.put("defaultMapLatitude", info.defaultMapCoordinates.latitude);
                cv.put("defaultMapLongitude", info.defaultMapCoordinates.longitude);
            } else {
                // putNull stores NULL explicitly, so an update clears the old coordinates instead
                // of leaving them in place.
                cv.putNull("defaultMapLatitude");
                cv.putNull("defaultMapLongitude");
            }
            cv.put("notificationTimeZone", info.notificationTimeZone);
            // A profile without a token leaves the stored token unchanged on update, while an
            // insert leaves the column NULL.
            if (info.ivoxSSOToken != null) {
                cv.put("ivoxSSOToken", info.ivoxSSOToken);
            }
            if (info.driverScore != null) {
                cv.put("driverScore", info.driverScore);
            }
            return cv;
        }

        /**
         * Only the token is put, so an update with these values changes nothing else in the
         * profile row.
         */
        public static ContentValues getIvoxSSOTokenContentValues(String ivoxSSOToken) {
            ContentValues cv = new ContentValues();
            cv.put("ivoxSSOToken", ivoxSSOToken);
            return cv;
        }

        /** False for a null cursor or no row; the cursor is moved to its first row if needed */
        public static boolean isEulaAccepted(Cursor cursor) {
            // onRow runs first, and && stops on false, so the flag is read only when there is a
            // row.
            return onRow(cursor) && getBoolean(cursor, "eulaAgreed");
        }

        /** False for a null cursor or no row; the cursor is moved to its first row if needed */
        public static boolean isFirstTimeCredentialUpdateCompleted(Cursor cursor) {
            return onRow(cursor) && getBoolean(cursor, "firstTimeCredentialUpdateComplete");
        }

        /** False for a null cursor or no row; the cursor is moved to its first row if needed */
        public static boolean isPasswordUpdateRequired(Cursor cursor) {
            return onRow(cursor) && getBoolean(cursor, "passwordReset");
        }

        /** The stored driver score, or null for a null cursor, no row or no score */
        public static String getDriverScore(Cursor cursor) {
            return onRow(cursor) ? getString(cursor, "driverScore") : null;
        }
    }

    /**
     * Alert configuration entries of a vehicle as name / value pairs.
     */
    public static final class AlertConfigurationContent {
        public static final String TABLE_NAME = "alertConfiguration";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * This is the per-vehicle counterpart of userConfiguration: the same name / value text
         * pairs, keyed by vehicleId instead of userId.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"name", "TEXT"},
                {"value", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }
    }

    /**
     * Version and locale of the alert type catalog last downloaded (one row).
     */
    public static final class AlertCatalogContent {
        public static final String TABLE_NAME = "alertCatalog";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * No constraint keeps this table to one row; getAlertCatalog reads whichever row the
         * cursor gives first.
         */
        private static final String[][] SCHEMA = {
                {"catalogVersion", "INTEGER"},
                {"locale", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static ContentValues getContentValues(int catalogVersion, String locale) {
            ContentValues cv = new ContentValues();
            cv.put("catalogVersion", catalogVersion);
            cv.put("locale", locale);
            return cv;
        }

        /**
         * The stored catalog's version and locale; with no row, version Integer.MIN_VALUE and an
         * empty locale, which match no downloaded catalog. Its alert types are kept in the
         * alertType table, not read here.
         */
        public static AlertCatalog getAlertCatalog(Cursor cursor) {
            if (!onRow(cursor)) {
                // Integer.MIN_VALUE is the smallest int, so every other version compares as
                // greater. The third argument, the alert types, is null.
                return new AlertCatalog(Integer.MIN_VALUE, "", null);
            }
            // A NULL catalogVersion reads as 0 and a NULL locale as null. The alert types are
            // again passed as null.
            return new AlertCatalog(getInt(cursor, "catalogVersion"), getString(cursor, "locale"), null);
        }
    }

    /**
     * The alert types of the alert catalog.
     */
    public static final class AlertTypeContent {
        public static final String TABLE_NAME = "alertType";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * typeId is the value that alertConfigType.typeId and
         * vehicleAlertConfiguration.alertTypeId hold, but no foreign key links them.
         */
        private static final String[][] SCHEMA = {
                {"typeId", "TEXT"},
                {"name", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }
    }

    /**
     * The settings each alert type can be configured with (key and value type).
     */
    public static final class AlertConfigTypeContent {
        public static final String TABLE_NAME = "alertConfigType";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * No constraint applies, so the same typeId and key can be stored twice.
         */
        private static final String[][] SCHEMA = {
                {"typeId", "TEXT"},
                {"key", "TEXT"},
                {"valueType", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }
    }

    /**
     * One row per alert type configured for a vehicle; its settings and notifications point at
     * the row's _id and are deleted with it.
     */
    public static final class VehicleAlertConfigurationContent {
        public static final String TABLE_NAME = "vehicleAlertConfiguration";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * inProgress defaults to 0. tableId is a separate value from _id, and _id is what the
         * setting and notification tables reference.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"alertTypeId", "TEXT"},
                {"enabled", "INTEGER"},
                {"tableId", "INTEGER"},
                {"inProgress", "INTEGER NOT NULL DEFAULT 0"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }

        /** The columns of a configuration as the cloud sent it (not in progress) */
        public static ContentValues getContentValues(String alertTypeId, boolean enabled, String vehicleId, int tableId) {
            // Delegates with inProgress set to false, so saving a configuration from the cloud
            // clears any in-progress mark on update.
            return getContentValues(alertTypeId, enabled, vehicleId, tableId, false);
        }

        public static ContentValues getContentValues(String alertTypeId, boolean enabled, String vehicleId, int tableId,
                                                     boolean inProgress) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleId", vehicleId);
            cv.put("alertTypeId", alertTypeId);
            cv.put("enabled", enabled);
            cv.put("tableId", tableId);
            cv.put("inProgress", inProgress);
            return cv;
        }
    }

    /**
     * Settings (key / value) of a vehicle alert configuration row.
     */
    public static final class VehicleAlertConfigurationSettingContent {
        public static final String TABLE_NAME = "vehicleAlertConfigurationSetting";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * vehicleAlertConfigurationId is INTEGER, while getContentValues puts it as a String.
         * INTEGER affinity makes SQLite store a numeric string such as "7" as the integer 7, so it
         * still equals the parent's _id.
         */
        private static final String[][] SCHEMA = {
                {"vehicleAlertConfigurationId", "INTEGER"},
                {"key", "TEXT"},
                {"value", "TEXT"}};
        /**
         * The link references the parent's _id. SQLite enforces it, and the cascade, only while
         * foreign keys are switched on for the connection.
         */
        private static final String CONSTRAINTS = "FOREIGN KEY (vehicleAlertConfigurationId) REFERENCES "
                + "vehicleAlertConfiguration (_id) ON DELETE CASCADE";
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, CONSTRAINTS);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, CONSTRAINTS);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }

        /**
         * @param vehicleAlertConfigurationId the parent row's _id (a batch replaces it by a back
         *                                    reference to the parent insert)
         */
        public static ContentValues getContentValues(String key, String value, String vehicleAlertConfigurationId) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleAlertConfigurationId", vehicleAlertConfigurationId);
            cv.put("key", key);
            cv.put("value", value);
            return cv;
        }
    }

    /**
     * Notifications (type / value, e.g. an e-mail address) of a vehicle alert configuration row.
     */
    public static final class VehicleAlertConfigurationNotificationContent {
        public static final String TABLE_NAME = "vehicleAlertConfigurationNotification";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * This uses the same parent link as the setting table, so deleting a configuration row
         * removes both its settings and its notifications.
         */
        private static final String[][] SCHEMA = {
                {"vehicleAlertConfigurationId", "INTEGER"},
                {"type", "TEXT"},
                {"value", "TEXT"}};
        private static final String CONSTRAINTS = "FOREIGN KEY (vehicleAlertConfigurationId) REFERENCES "
                + "vehicleAlertConfiguration (_id) ON DELETE CASCADE";
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, CONSTRAINTS);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, CONSTRAINTS);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }

        /**
         * @param vehicleAlertConfigurationId the parent row's _id (a batch replaces it by a back
         *                                    reference to the parent insert)
         */
        public static ContentValues getContentValues(String type, String value, String vehicleAlertConfigurationId) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleAlertConfigurationId", vehicleAlertConfigurationId);
            cv.put("type", type);
            cv.put("value", value);
            return cv;
        }
    }

    /**
     * Results of the last address search.
     */
    public static final class AddressSearchResultsContent {
        public static final String TABLE_NAME = "addressSearchResults";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * The table has no vehicle or user column and no key, so it holds one set of results for
         * the whole app.
         */
        private static final String[][] SCHEMA = {
                {"name", "TEXT"},
                {"address", "TEXT"},
                {"latitude", "REAL"},
                {"longitude", "REAL"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * latitude and longitude are primitives, so these values never store NULL coordinates.
         */
        public static ContentValues getContentValues(String name, String address, double latitude, double longitude) {
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("address", address);
            cv.put("latitude", latitude);
            cv.put("longitude", longitude);
            return cv;
        }
    }

    /**
     * Breadcrumb locations of a trip. The table is TEMP (it lives only as long as the provider's
     * connection) and is created by the provider, not here. Item URIs name the vehicle and the
     * trip's start and end times: trip_breadcrumbs/vehicle/{v}/start/{s}/end/{e}.
     */
    public static final class TripBreadcrumbLocation {
        public static final String TABLE_NAME = "trip_breadcrumb_location";
        /**
         * The URI path is trip_breadcrumbs, not the table name trip_breadcrumb_location, and this
         * class has no createTable.
         */
        public static final Uri CONTENT_URI = contentUri("trip_breadcrumbs");
        /**
         * The columns use snake_case, unlike the other tables, and _id comes first as in every
         * other projection.
         */
        public static final String[] PROJECTION = {"_id", "vehicle_id", "trip_start_time", "trip_end_time",
                "date_observed", "latitude", "longitude"};

        /**
         * The arguments (7, 1000, 2000) give .../trip_breadcrumbs/vehicle/7/start/1000/end/2000.
         * Its path segments are trip_breadcrumbs, vehicle, 7, start, 1000, end and 2000, at
         * indexes 0 to 6.
         */
        public static Uri buildStartEndTimeUri(long vehicleId, long startTime, long endTime) {
            return CONTENT_URI.buildUpon()
                    .appendPath("vehicle").appendPath(String.valueOf(vehicleId))
                    .appendPath("start").appendPath(String.valueOf(startTime))
                    .appendPath("end").appendPath(String.valueOf(endTime))
                    .build();
        }

        public static String getVehicleId(Uri uri) {
            // Segment 2 follows "trip_breadcrumbs" and "vehicle". A URI that lacks these segments
            // makes List.get throw IndexOutOfBoundsException.
            return uri.getPathSegments().get(2);
        }

        public static String getStartTime(Uri uri) {
            // Segment 4 follows "start" and is returned as the text found in the URI.
            return uri.getPathSegments().get(4);
        }

        public static String getEndTime(Uri uri) {
            // Segment 6 follows "end" and is returned as text.
            return uri.getPathSegments().get(6);
        }

        /**
         * vehicleId is text here, while buildStartEndTimeUri takes a long; the URI carries its
         * decimal form.
         */
        public static ContentValues getContentValues(String vehicleId, long tripStartTime, long tripEndTime,
                                                     long dateObserved, double latitude, double longitude) {
            ContentValues cv = new ContentValues();
            cv.put("vehicle_id", vehicleId);
            cv.put("trip_start_time", tripStartTime);
            cv.put("trip_end_time", tripEndTime);
            cv.put("date_observed", dateObserved);
            cv.put("latitude", latitude);
            cv.put("longitude", longitude);
            return cv;
        }
    }

    /**
     * Wi-Fi hotspot configuration of an OBU (the ObuHotspotConfig values).
     */
    public static final class HotspotConfigContent {
        public static final String TABLE_NAME = "hotspotConfig";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * Every setting is TEXT, the shut-off times and broadcast flag included; latestPending is
         * the only integer column.
         */
        private static final String[][] SCHEMA = {
                {"obuId", "TEXT"},
                {"userId", "TEXT"},
                {"hotSpotSSIDName", "TEXT"},
                {"hotSpotSSIDBroadcastFlag", "TEXT"},
                {"hotSpotMode", "TEXT"},
                {"autoShutOffTime", "TEXT"},
                {"forceShutOffTime", "TEXT"},
                {"latestPending", "INTEGER"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }
    }

    /**
     * OBU types by id and version, and whether the type is a premium device.
     */
    public static final class ObuTypeContent {
        public static final String TABLE_NAME = "obuType";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * typeId and typeVersion together identify a type, and ObuVehicleContent joins obu to this
         * table on both. premiumVdd is read with getBoolean.
         */
        private static final String[][] SCHEMA = {
                {"typeId", "TEXT"},
                {"typeVersion", "TEXT"},
                {"name", "TEXT"},
                {"premiumVdd", "INTEGER"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }
    }

    /**
     * Devices connected to an OBU's Wi-Fi hotspot (table name spelled "hotpotConnectedDevices").
     */
    public static final class HotspotClientsContent {
        public static final String TABLE_NAME = "hotpotConnectedDevices";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * One row is stored per device connected to an OBU's hotspot, with no UNIQUE constraint on
         * macAddress.
         */
        private static final String[][] SCHEMA = {
                {"obuId", "TEXT"},
                {"name", "TEXT"},
                {"macAddress", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }
    }

    /**
     * Properties (name / value) of an OBU type version.
     */
    public static final class ObuTypePropertiesContent {
        public static final String TABLE_NAME = "obuTypeProperties";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * Rows are keyed by the same typeId / typeVersion pair as obuType and hold one name /
         * value text pair per property.
         */
        private static final String[][] SCHEMA = {
                {"typeId", "TEXT"},
                {"typeVersion", "TEXT"},
                {"name", "TEXT"},
                {"value", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }
    }

    /**
     * Titles of the trouble codes, from the downloaded DTC catalog. Only _id, code and title, so
     * that the dtc join stays unambiguous.
     */
    public static final class DTCDefinitionContent {
        public static final String TABLE_NAME = "dtcDefinition";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * code is not UNIQUE, so a code with two definitions would match a dtc row twice in the
         * join on code.
         */
        private static final String[][] SCHEMA = {
                {"code", "TEXT"},
                {"title", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static String getBulkInsertString() {
            return bulkInsertString(null, TABLE_NAME, SCHEMA);
        }

        public static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            bindValues(statement, values, SCHEMA);
        }

        public static ContentValues getContentValues(String code, String title) {
            ContentValues cv = new ContentValues();
            cv.put("code", code);
            cv.put("title", title);
            return cv;
        }
    }

    /**
     * Version and locale of the DTC catalog last downloaded (one row).
     */
    public static final class DTCCatalogContent {
        public static final String TABLE_NAME = "dtcCatalog";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        private static final String[][] SCHEMA = {
                {"catalogVersion", "INTEGER"},
                {"locale", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static ContentValues getContentValues(int dtcVersion, String locale) {
            ContentValues cv = new ContentValues();
            cv.put("catalogVersion", dtcVersion);
            cv.put("locale", locale);
            return cv;
        }

        /**
         * The stored catalog; with no row, version Integer.MIN_VALUE and an empty locale, which
         * match no downloaded catalog. Never null.
         */
        public static DTCCatalog getDTCCatalog(Cursor cursor) {
            if (!onRow(cursor)) {
                // Integer.MIN_VALUE is below every other int, so any downloaded version compares
                // as newer than an empty table.
                return new DTCCatalog(Integer.MIN_VALUE, "");
            }
            return new DTCCatalog(getInt(cursor, "catalogVersion"), getString(cursor, "locale"));
        }
    }

    /**
     * The static map image of a vehicle's location, one row per vehicle.
     */
    public static final class VehicleStaticMapContent {
        public static final String TABLE_NAME = "vehicleStaticMap";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * The coordinates and locale are stored beside the image URL. No constraint enforces one
         * row per vehicle.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"latitude", "REAL"},
                {"longitude", "REAL"},
                {"mapLocale", "TEXT"},
                {"mapUrl", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static ContentValues getContentValues(String vehicleId, VehicleStaticMap map) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleId", vehicleId);
            cv.put("latitude", map.latitude);
            cv.put("longitude", map.longitude);
            cv.put("mapLocale", map.mapLocale);
            cv.put("mapUrl", map.mapUrl);
            return cv;
        }

        /** The first row, or null when there is none */
        public static VehicleStaticMap getVehicleStaticMap(Cursor cursor) {
            if (!onRow(cursor)) {
                return null;
            }
            // A NULL coordinate reads as 0, and a NULL locale or URL as null.
            return new VehicleStaticMap(getDouble(cursor, "latitude"), getDouble(cursor, "longitude"),
                    getString(cursor, "mapLocale"), getString(cursor, "mapUrl"));
        }
    }

    /**
     * The street address of a vehicle's location, one row per vehicle.
     */
    public static final class VehicleAddressContent {
        public static final String TABLE_NAME = "vehicleAddress";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * The coordinates and locale are kept beside the address. The
         * UserVehicleInfoLocationContent join attaches this row to a vehicle by vehicleId.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"latitude", "REAL"},
                {"longitude", "REAL"},
                {"addressLocale", "TEXT"},
                {"addressNumberStreet", "TEXT"},
                {"addressCityState", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static ContentValues getContentValues(String vehicleId, Address address) {
            ContentValues cv = new ContentValues();
            cv.put("vehicleId", vehicleId);
            cv.put("latitude", address.latitude);
            cv.put("longitude", address.longitude);
            cv.put("addressLocale", address.addressLocale);
            cv.put("addressNumberStreet", address.addressNumberStreet);
            cv.put("addressCityState", address.addressCityState);
            return cv;
        }

        /** The first row, or null when there is none */
        public static Address getVehicleAddress(Cursor cursor) {
            if (!onRow(cursor)) {
                return null;
            }
            return new Address(getDouble(cursor, "latitude"), getDouble(cursor, "longitude"),
                    getString(cursor, "addressLocale"), getString(cursor, "addressNumberStreet"),
                    getString(cursor, "addressCityState"));
        }
    }

    /**
     * Recurring report settings of a vehicle.
     */
    public static final class ReportConfigurationContent {
        public static final String TABLE_NAME = "reportConfiguration";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * All columns are text, reportType and frequency included, and no constraint limits the
         * rows per vehicle.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"reportType", "TEXT"},
                {"frequency", "TEXT"},
                {"emailAddress", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }
    }

    /**
     * A vehicle's eco drive summary, one row per vehicle. Deleting it deletes the vehicle's eco
     * drive categories, score history and trips (and through them the trip categories).
     */
    public static final class EcoDriveContent {
        public static final String TABLE_NAME = "ecodrive";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * vehicleId is NOT NULL UNIQUE because the category, score history and trip tables
         * reference it, and SQLite requires a referenced parent column to be unique. A second
         * summary row for the same vehicle therefore fails on insert.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT NOT NULL UNIQUE"},
                {"score", "REAL"},
                {"trend", "TEXT"},
                {"distKm", "REAL"},
                {"startDate", "INTEGER"},
                {"endDate", "INTEGER"},
                {"lastModified", "INTEGER"},
                {"goodness", "TEXT"},
                {"timeHrs", "REAL"},
                {"tripCount", "INTEGER"},
                {"scoreHistoryMean", "REAL"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }

        /**
         * The summary of the first row (without its lists), or null when there is none.
         */
        public static EcoDrive getEcoDrive(Cursor cursor) {
            if (!onRow(cursor)) {
                return null;
            }
            EcoDrive ecoDrive = new EcoDrive();
            ecoDrive.score = getFloat(cursor, "score");
            String trend = getString(cursor, "trend");
            // valueOf throws IllegalArgumentException for text that is not a TrendTypes constant
            // name. A NULL column gives a null trend.
            ecoDrive.trend = trend == null ? null : EcoDriveTypes.TrendTypes.valueOf(trend);
            ecoDrive.distKm = getDouble(cursor, "distKm");
            ecoDrive.startDate = getDate(cursor, "startDate");
            ecoDrive.endDate = getDate(cursor, "endDate");
            ecoDrive.lastModified = getDate(cursor, "lastModified");
            String goodness = getString(cursor, "goodness");
            // The same rule applies to goodness: a name that is not a GoodnessTypes constant
            // throws, and NULL gives null.
            ecoDrive.goodness = goodness == null ? null : EcoDriveTypes.GoodnessTypes.valueOf(goodness);
            ecoDrive.timeHrs = getDouble(cursor, "timeHrs");
            // Numbers read as 0, and dates as null, when their column is NULL.
            ecoDrive.tripCount = getInt(cursor, "tripCount");
            ecoDrive.scoreHistoryMean = getFloat(cursor, "scoreHistoryMean");
            return ecoDrive;
        }
    }

    /**
     * This is a table-level clause, so createTable appends it after the columns. While foreign
     * keys are enforced, a vehicle's summary row must be stored before any category, history or
     * trip row for that vehicle.
     */
    private static final String ECO_DRIVE_PARENT = "FOREIGN KEY (vehicleId) REFERENCES ecodrive (vehicleId) "
            + "ON DELETE CASCADE";

    /**
     * Eco drive scores of a vehicle per category code.
     */
    public static final class EcoDriveCategoryContent {
        public static final String TABLE_NAME = "ecodriveCategory";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * alltimeScore and currentScore are REAL, and goodness is text. No constraint limits a
         * vehicle to one row per code.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"code", "TEXT"},
                {"goodness", "TEXT"},
                {"alltimeScore", "REAL"},
                {"currentScore", "REAL"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, ECO_DRIVE_PARENT);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, ECO_DRIVE_PARENT);
        }
    }

    /**
     * A vehicle's eco drive score history (date as epoch milliseconds).
     */
    public static final class EcoDriveScoreHistoryContent {
        public static final String TABLE_NAME = "ecodriveScoreHistory";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * No constraint applies, so two scores can be stored for the same vehicle and date.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"score", "REAL"},
                {"date", "INTEGER"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, ECO_DRIVE_PARENT);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, ECO_DRIVE_PARENT);
        }
    }

    /**
     * A vehicle's eco drive trips, one row per trip id.
     */
    public static final class EcoDriveTripContent {
        public static final String TABLE_NAME = "ecodriveTrip";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * tripId is UNIQUE across all vehicles because ecodriveTripCategory's foreign key
         * references it, and SQLite needs the parent column to be unique.
         */
        private static final String[][] SCHEMA = {
                {"vehicleId", "TEXT"},
                {"tripId", "TEXT UNIQUE"},
                {"distKm", "REAL"},
                {"startDate", "INTEGER"},
                {"endDate", "INTEGER"},
                {"score", "REAL"},
                {"goodness", "TEXT"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, ECO_DRIVE_PARENT);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, ECO_DRIVE_PARENT);
        }
    }

    /**
     * Eco drive scores of a trip per category code.
     */
    public static final class EcoDriveTripCategoryContent {
        public static final String TABLE_NAME = "ecodriveTripCategory";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        private static final String[][] SCHEMA = {
                {"tripId", "TEXT"},
                {"code", "TEXT"},
                {"goodness", "TEXT"},
                {"currentScore", "REAL"}};
        /**
         * Each trip category is tied to its trip by tripId. When a trip is deleted, whether
         * directly or through the ecodrive cascade, its categories are deleted too.
         */
        private static final String CONSTRAINTS = "FOREIGN KEY (tripId) REFERENCES ecodriveTrip (tripId) "
                + "ON DELETE CASCADE";
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, CONSTRAINTS);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, CONSTRAINTS);
        }
    }

    /**
     * The eco drive category types (display name and order of each category code).
     */
    public static final class EcoDriveCategoryTypeContent {
        public static final String TABLE_NAME = "ecoDriveCategoryType";
        public static final Uri CONTENT_URI = contentUri(TABLE_NAME);
        /**
         * sortOrder is an integer, so ordering by it sorts the categories numerically rather than
         * as text.
         */
        private static final String[][] SCHEMA = {
                {"typeId", "TEXT"},
                {"displayName", "TEXT"},
                {"sortOrder", "INTEGER"}};
        public static final String[] CONTENT_PROJECTION = projection(SCHEMA);

        public static void createTable(SQLiteDatabase db) {
            DelphiObuContent.createTable(db, TABLE_NAME, SCHEMA, null);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTable(db, TABLE_NAME, SCHEMA, null);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Read-only join routes: the URI's path segment is the provider's FROM text
    // ---------------------------------------------------------------------------------------

    /**
     * The user's vehicles: user, its vehicle references and their vehicles. Selections name
     * their table, e.g. "user.userId = ?" or "vehicle.vehicleId = ?".
     */
    public static final class UserObuVehicleContent {
        /**
         * The whole join text is this URI's one path segment. LEFT JOIN keeps a user with no
         * references as a single row whose reference and vehicle columns are NULL, and it keeps a
         * reference with no vehicle row with NULL vehicle columns.
         */
        public static final Uri CONTENT_URI = contentUri("user LEFT JOIN vehicleReference ON "
                + "vehicleReference.userId = user.userId LEFT JOIN vehicle ON vehicle.vehicleId = vehicleReference.vehicleId");
        /**
         * The aliases drop the table prefix, so the cursor's column names are the plain names the
         * readers look up; vehicle.year AS year is read as "year". _id comes from
         * vehicleReference, so the row of a user with no references has a NULL _id.
         */
        public static final String[] CONTENT_PROJECTION = {
                "vehicleReference._id AS _id",
                "user.userId AS userId",
                "vehicleReference.vehicleId AS vehicleId",
                "vehicle.year AS year",
                "vehicle.make AS make",
                "vehicle.model AS model",
                "vehicle.vin AS vin",
                "vehicle.nickname AS nickname",
                "vehicle.description AS description",
                "vehicle.friendlyName AS friendlyName",
                "vehicle.configuredObuId AS configuredObuId",
                "vehicleReference.selected AS selected",
                "vehicleReference.visibility AS visibility"};
    }

    /**
     * OBUs with the vehicle they are configured in and their type. Selections name their table,
     * e.g. "obu.obuId = ?".
     */
    public static final class ObuVehicleContent {
        /**
         * obu.obuId is matched to vehicle.configuredObuId as text. An OBU in no vehicle still
         * gives a row with a NULL vehicleId, and an OBU whose type is missing from obuType gets a
         * NULL premiumVdd.
         */
        public static final Uri CONTENT_URI = contentUri("obu LEFT JOIN vehicle on vehicle.configuredObuId = obu.obuId "
                + "LEFT JOIN obuType on obuType.typeId = obu.typeId AND obu.typeVersion = obuType.typeVersion");
        /**
         * An OBU configured in two vehicles gives two rows, and getObuVehicleInfo reads only the
         * first of them.
         */
        public static final String[] CONTENT_PROJECTION = {
                "obu._id AS _id",
                "obu.obuId AS obuId",
                "obu.userId AS userId",
                "vehicle.vehicleId AS vehicleId",
                "obu.typeId AS typeId",
                "obu.typeVersion AS typeVersion",
                "obuType.premiumVdd AS premiumVdd",
                "obu.hotspotMode AS hotspotMode"};

        /** The first row, or null when there is none */
        public static ObuVehicleInfo getObuVehicleInfo(Cursor cursor) {
            if (!onRow(cursor)) {
                return null;
            }
            // A NULL premiumVdd from the LEFT JOIN reads as false through getBoolean.
            return new ObuVehicleInfo(getString(cursor, "obuId"), getString(cursor, "vehicleId"),
                    getString(cursor, "typeId"), getString(cursor, "typeVersion"), getBoolean(cursor, "premiumVdd"),
                    getString(cursor, "hotspotMode"));
        }
    }

    /**
     * The user's vehicles with their last location and address.
     */
    public static final class UserVehicleInfoLocationContent {
        /**
         * No projection is declared for this join. A query on it must qualify its column names,
         * because vehicleId occurs in several of the joined tables and latitude and longitude
         * occur in both vehicleLocation and vehicleAddress.
         */
        public static final Uri CONTENT_URI = contentUri("user LEFT JOIN vehicleReference ON "
                + "vehicleReference.userId = user.userId LEFT JOIN vehicle ON vehicle.vehicleId = vehicleReference.vehicleId "
                + "LEFT JOIN vehicleLocation ON vehicleLocation.vehicleId = vehicleReference.vehicleId "
                + "LEFT JOIN vehicleAddress ON vehicleAddress.vehicleId = vehicleReference.vehicleId");
    }
}
