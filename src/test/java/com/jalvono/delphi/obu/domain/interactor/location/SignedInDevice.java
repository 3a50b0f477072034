package com.jalvono.delphi.obu.domain.interactor.location;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.jalvono.delphi.obu.Device;
import com.jalvono.delphi.obu.domain.model.core.Credential;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Test helper: the device with the cloud stand-in, signed in as a seeded user through the app's
 * login request; runs requests the way the app starts them and hands back their result bundles.
 */
class SignedInDevice {

    final Device device;
    final DelphiRequestHelper requests;
    private final Map<Integer, Bundle> results = new HashMap<Integer, Bundle>();

    SignedInDevice(String userName, String password) throws IOException {
        this(0, userName, password);
    }

    SignedInDevice(int port, String userName, String password) throws IOException {
        device = startDevice(port);
        requests = device.inject(DelphiRequestHelper.class);
        requests.addOnRequestFinishedListener(new RequestHelper.OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(int requestId, int statusCode, Bundle statusData) {
                results.put(requestId, statusData);
            }
        });
        Bundle login = run(requests.login(new Credential(userName, password, null, null, null, null)));
        assertEquals("login", 200, login.getInt("com.jalvono.android.extras.code"));
    }

    /**
     * A fixed port (the third-party services' URLs name one) may still be held by another run on
     * this machine for a while: it is tried again for up to three minutes.
     */
    private static Device startDevice(int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return new Device(port);
            } catch (BindException e) {
                if (port == 0 || attempt >= 180) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    /** Runs the app until the request has finished and returns its result bundle. */
    Bundle run(int requestId) {
        device.runUntilIdle();
        Bundle result = results.get(requestId);
        assertNotNull("request " + requestId + " finished", result);
        return result;
    }

    static int code(Bundle result) {
        return result.getInt("com.jalvono.android.extras.code");
    }

    static String message(Bundle result) {
        return result.getString("com.jalvono.android.extras.message");
    }

    /** The rows of a table, each as its column values by name. */
    static List<Map<String, String>> rows(Uri uri, String selection, String... args) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, "_id");
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    void stop() {
        device.stop();
    }
}
