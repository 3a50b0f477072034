package com.jalvono.delphi.obu.ui.map.location.ui;

import com.jalvono.delphi.obu.ui.DialogMessageInterface;

/**
 * What LiveTrackingPresenter needs of a location map: the tracked vehicle's marker and panel
 * labels, the camera following it, the menu and messages.
 */
public interface LiveTrackingView extends DialogMessageInterface {

    /** Lets the camera follow the current vehicle. */
    void onLiveTrackingStarted();

    /** Shows or ends the live-tracking marker and panel of the current vehicle. */
    void setCurrentVehicleLiveTracking(boolean isLiveTracking);

    void updateCountdownLabel(String value);

    void setSpeedLabel(String speed);

    void setHeadingLabel(String heading);

    /** Whether the menu offers the emergency call, and its title. */
    void enableEmergencyCallMenuItem(boolean enable, String label);

    void refreshOverflowMenu();

    void showProgressBar(boolean visible);
}
