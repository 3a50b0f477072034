/*
 * Answers whether a network is active and connected by asking the system connectivity service on
 * every call; the state is never cached.
 */
package com.jalvono.delphi.obu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;

/**
 * Tells whether the device has a network connection.
 */
public class ConnectivityStatus {

	private final Context context;

	@Inject
	public ConnectivityStatus(Context context) {
		// Keeps the application context, so an injected activity context is not held here.
		this.context = context.getApplicationContext();
	}

	public boolean isOnline() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
