/*
 * Abstracts per-user permission flags. setUpPermissions loads a list of named on/off flags, and
 * each boolean query reports whether one named flag is on. registerListener exposes change
 * notifications from the underlying preferences.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.SharedPreferences;

import com.jalvono.delphi.obu.domain.model.core.UserConfigurations;

import java.util.List;

public interface DelphiConfigurationManager {
    
    
    /**
     * The implementation leaves the existing flags untouched when the list is empty.
     */
    public void setUpPermissions(List<UserConfigurations.Permission> permissions);
    
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
    
    public boolean isViewDriverScoreSupported();
    
    public boolean isLaunchIvoxSupported();
    
    public boolean isAccessOBDLocatorSupported();
    
    public boolean isAddSMSNotificationSupported();
    
    public boolean isAccessKeyfobSupported();
    
    public boolean isUseBluetoothSupported();
    
    public boolean isUseChromeVINDecodingSupported();
    
    public boolean isPubNubSupported();
    
    public boolean isVehicleNickameDescriptionSupported();
    
    public boolean isEmergecyCallButtonSupported();

    public boolean isMultiVehicleSupported();
    
    public boolean isUserDerivedReportsSupported();
    
    public boolean isThirdPartyReportsSupported();
    
    public boolean isLaunchExternalAppSupported();
    
    public boolean isEcoDriveSupported();
    
    /**
     * True here means the feature is hidden, the reverse sense of the Supported queries.
     */
    public boolean isHideClearDtcFromVehicle();
}
