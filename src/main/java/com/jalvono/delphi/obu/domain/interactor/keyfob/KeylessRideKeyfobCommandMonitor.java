/*
 * A caller starts it with startMonitoring, which packs the three ids into loader arguments; the
 * loader manager then calls onCreateLoader to query the stored commands for exactly those ids, and
 * onLoadFinished rebuilds the button map from the rows. The map is the only state shared between
 * the loader callbacks and getSupportedCommand, so a lookup returns null before the first load
 * finishes, after a reset, and for any button no stored row stands for.
 */
package com.jalvono.delphi.obu.domain.interactor.keyfob;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.jalvono.delphi.obu.data.db.DelphiObuContent.KeyfobSupportedCommandsContent;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand.KeylessRideGeneralizedCommand;
import com.jalvono.delphi.obu.ui.keyfob.KeyfobCommandsMonitor;

import java.util.EnumMap;
import java.util.Map;

/**
 * Follows the stored keyfob commands of one user, vehicle and OBU through a cursor loader, and
 * maps each keyfob button to the first stored command whose label function stands for it. The
 * listener hears of every reload, and of the reset when the loader goes.
 */
public class KeylessRideKeyfobCommandMonitor implements KeyfobCommandsMonitor, LoaderManager.LoaderCallbacks<Cursor> {

    /** Apart from the ids the keyfob screen's own loaders use on the same loader manager. */
    static final int LOADER_ID_SUPPORTED_COMMANDS = 0x4B46;

    /**
     * These keys only carry the ids from startMonitoring to onCreateLoader inside the loader
     * arguments.
     */
    private static final String ARG_USER_ID = "userId";
    private static final String ARG_VEHICLE_ID = "vehicleId";
    private static final String ARG_OBU_ID = "obuId";

    private final Context context;
    private final LoaderManager loaderManager;
    private final KeyfobCommandsMonitorListener listener;
    /**
     * Holds at most one command per button; it is emptied on every reload and on reset.
     */
    private final Map<KeylessRideGeneralizedCommand, KeylessRideCommand> supportedCommands =
            new EnumMap<KeylessRideGeneralizedCommand, KeylessRideCommand>(KeylessRideGeneralizedCommand.class);

    public KeylessRideKeyfobCommandMonitor(Context context, LoaderManager loaderManager, KeyfobCommandsMonitorListener listener) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.listener = listener;
    }

    @Override
    public void startMonitoring(String userId, String vehicleId, String obuId) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_VEHICLE_ID, vehicleId);
        args.putString(ARG_OBU_ID, obuId);
        // restartLoader drops any loader already under this id, with its data, so a call with
        // other ids never shows the previous OBU's commands.
        loaderManager.restartLoader(LOADER_ID_SUPPORTED_COMMANDS, args, this);
    }

    @Override
    public KeylessRideCommand getSupportedCommand(KeylessRideGeneralizedCommand command) {
        return supportedCommands.get(command);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows come ordered by _id ascending, which decides the winner when two rows stand for the
        // same button in onLoadFinished.
        return new CursorLoader(context, KeyfobSupportedCommandsContent.CONTENT_URI, KeyfobSupportedCommandsContent.CONTENT_PROJECTION,
                "userId = ? AND vehicleId = ? AND obuId = ?",
                new String[] {args.getString(ARG_USER_ID), args.getString(ARG_VEHICLE_ID), args.getString(ARG_OBU_ID)},
                "_id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Clearing first stops a button whose command has left the table from still mapping to it;
        // a null or empty cursor leaves the map empty but still notifies the listener.
        supportedCommands.clear();
        if (data != null && data.moveToFirst()) {
            // Indices are looked up once per load, so the projection must include both columns.
            int labelIndex = data.getColumnIndex("labelFunction");
            int payloadIndex = data.getColumnIndex("commandPayload");
            do {
                KeylessRideCommand command = new KeylessRideCommand(data.getString(labelIndex), data.getString(payloadIndex));
                // A label that stands for no button gives null and its row is skipped; with rows
                // _id 3 and 5 for the same button, row 3 is kept.
                KeylessRideGeneralizedCommand button = command.getGeneralizedCommand();
                if (button != null && !supportedCommands.containsKey(button)) {
                    supportedCommands.put(button, command);
                }
            } while (data.moveToNext());
        }
        // The listener is called after every load, even when the map ends up the same.
        listener.onCommandsUpdated();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's cursor is going away, so no command built from it should stay mapped.
        supportedCommands.clear();
        listener.onCommandsUpdated();
    }
}
