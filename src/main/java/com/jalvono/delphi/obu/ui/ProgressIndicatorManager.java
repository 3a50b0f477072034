package com.jalvono.delphi.obu.ui;

/**
 * A screen that can show that work is in progress.
 */
public interface ProgressIndicatorManager {

	void showProgressIndicator();
}
