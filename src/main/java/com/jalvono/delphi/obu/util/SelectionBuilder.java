package com.jalvono.delphi.obu.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.util.Ln;

/**
 * Builds the FROM text, an ANDed WHERE clause with its bound arguments, and column-to-table
 * mappings for a SQLite query, update or delete. Values always travel as arguments, never in the
 * SQL text.
 */
public class SelectionBuilder {

    private String table = null;
    private final Map<String, String> projectionMap = new HashMap<String, String>();
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();

    /**
     * Sets the FROM text; it may be a single table or a join.
     */
    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * Qualifies a projection column with its table, so "code" is selected as "dtc.code AS code"
     * and keeps its plain name in the cursor.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        projectionMap.put(column, table + "." + column + " AS " + column);
        return this;
    }

    /**
     * Adds a clause, ANDed with the clauses already given. An empty selection adds nothing; it
     * then must not carry arguments.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }

        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        this.selection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            this.selectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    /**
     * @return the WHERE text, "" when no clause was given (which addresses every row)
     */
    public String getSelection() {
        return selection.toString();
    }

    public String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    private void assertTable() {
        if (table == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    private String[] mapColumns(String[] columns) {
        if (columns == null) {
            return null;
        }
        String[] mapped = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String target = projectionMap.get(columns[i]);
            mapped[i] = (target != null) ? target : columns[i];
        }
        return mapped;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return query(db, columns, orderBy, null, null, null);
    }

    /**
     * Runs the query. The order is the third argument, then group by, having and limit.
     */
    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy, String groupBy,
                        String having, String limit) {
        assertTable();
        String[] mapped = mapColumns(columns);
        Ln.v("query(columns=%s) %s", Arrays.toString(mapped), this);
        return db.query(table, mapped, getSelection(), getSelectionArgs(), groupBy, having,
                orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        assertTable();
        Ln.v("update() %s", this);
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        assertTable();
        Ln.v("delete() %s", this);
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + table + ", selection=" + getSelection()
                + ", selectionArgs=" + selectionArgs + "]";
    }
}
