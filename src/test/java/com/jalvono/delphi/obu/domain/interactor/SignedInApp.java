package com.jalvono.delphi.obu.domain.interactor;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.cloud.Store;
import com.jalvono.delphi.obu.domain.model.core.Credential;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Test helper: the device with the cloud stand-in, signed in as a seeded user through the app's
 * login request. Runs requests as the app starts them and hands back their result bundles, and
 * reads the app's tables.
 */
public class SignedInApp {

    public final Device device;
    public final DelphiRequestHelper requests;
    private final Map<Integer, Bundle> results = new HashMap<Integer, Bundle>();

    public SignedInApp(String userName, String password) throws IOException {
        device = new Device();
        requests = device.inject(DelphiRequestHelper.class);
        requests.addOnRequestFinishedListener(new RequestHelper.OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(int requestId, int statusCode, Bundle statusData) {
                results.put(requestId, statusData);
            }
        });
        assertEquals("login", 200, code(run(requests.login(new Credential(userName, password, null, null, null, null)))));
    }

    /** Runs the app until the request has finished and returns its result bundle. */
    public Bundle run(int requestId) {
        device.runUntilIdle();
        Bundle result = results.get(requestId);
        assertNotNull("request " + requestId + " finished", result);
        return result;
    }

    public Store cloud() {
        return device.cloud.store();
    }

    public static int code(Bundle result) {
        return result.getInt("com.jalvono.android.extras.code");
    }

    public static String message(Bundle result) {
        return result.getString("com.jalvono.android.extras.message");
    }

    /** The rows of a table (in _id order), each as its column values by name (blobs left out). */
    public static List<Map<String, String>> rows(Uri uri, String selection, String... args) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, "_id");
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A join repeats column names: the first table's value is kept.
                    if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB && !row.containsKey(cursor.getColumnName(i))) {
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public void stop() {
        device.stop();
    }
}
