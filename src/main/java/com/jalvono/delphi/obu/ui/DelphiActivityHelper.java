/*
 * Callbacks DelphiActivity forwards its lifecycle to, plus session, map-provider and action-bar
 * queries.
 */
package com.jalvono.delphi.obu.ui;

public interface DelphiActivityHelper {

	void onCreate();

	void onResume();

	void onStart();

	void onPause();

	void onStop();

	String getAuthenticatedUserId();

	String getMapProvider();

	boolean isUsingActionBar();

}
