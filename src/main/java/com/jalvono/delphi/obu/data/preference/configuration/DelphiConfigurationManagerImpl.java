/*
 * Keeps per-user permission flags in its own private preferences file named DelphiConfiguration.
 * setUpPermissions replaces the flags, and each getter reads one flag under a fixed name,
 * defaulting to false. registerListener lets callers react when flags change.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.domain.model.core.UserConfigurations;

import java.util.List;

@Singleton
public class DelphiConfigurationManagerImpl implements DelphiConfigurationManager {

	private SharedPreferences sharedPreferences;

	/**
	 * Constructor.
	 * 
	 * @param context
	 * 
	 */
	@Inject
	public DelphiConfigurationManagerImpl(final Context context) {

		// MODE_PRIVATE limits the file to this app. The clear in setUpPermissions empties this
		// whole file.
		this.sharedPreferences = context.getSharedPreferences(
				"DelphiConfiguration", Context.MODE_PRIVATE);

	}

	@Override
	public void setUpPermissions(final List<UserConfigurations.Permission> permissions) {
		// An empty list keeps the previous flags, and a non-empty list replaces all of them. The
		// list must not be null.
		if (!permissions.isEmpty()) {
			// Clearing first drops permissions absent from the new list, so their getters return
			// false. Each permission is applied in its own edit, and with duplicate names the last
			// entry wins.
			SharedPreferencesCompat.apply(sharedPreferences.edit().clear());
			for (final UserConfigurations.Permission permission : permissions) {
				SharedPreferencesCompat.apply(sharedPreferences.edit()
						.putBoolean(permission.name, permission.enabled));
			}
		}
	}

	@Override
	public void registerListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {

		// The listener hears every key written or cleared in this file, including each
		// per-permission write made by setUpPermissions.
		sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public boolean isViewDriverScoreSupported() {
		// Flag names must match Permission.name exactly; a name that is missing or spelled
		// differently reads as false.
		return sharedPreferences.getBoolean("VIEW_DRIVERSCORE", false);
	}

	@Override
	public boolean isLaunchIvoxSupported() {
		return sharedPreferences.getBoolean("LAUNCH_IVOX", false);
	}

	@Override
	public boolean isAccessOBDLocatorSupported() {
		return sharedPreferences.getBoolean("ACCESS_OBD_LOCATOR", false);
	}

	@Override
	public boolean isAddSMSNotificationSupported() {
		return sharedPreferences.getBoolean("ADD_SMS_NOTIFICATION", false);
	}

	@Override
	public boolean isAccessKeyfobSupported() {
		return sharedPreferences.getBoolean("ACCESS_KEYFOB", false);
	}

	@Override
	public boolean isUseBluetoothSupported() {
		return sharedPreferences.getBoolean("USE_BLUETOOTH", false);
	}

	@Override
	public boolean isUseChromeVINDecodingSupported() {
		return sharedPreferences.getBoolean("USE_CHROME_VIN_DECODING",
				false);
	}

	@Override
	public boolean isPubNubSupported() {
		return sharedPreferences.getBoolean("PUBNUB", false);
	}

	@Override
	public boolean isVehicleNickameDescriptionSupported() {
		return sharedPreferences.getBoolean("ENABLE_VEHICLE_NICKNAME_DESCRIPTION", false);
	}

	@Override
	public boolean isEmergecyCallButtonSupported() {
		return sharedPreferences.getBoolean("ENABLE_EMERGENCY_CALL_BUTTON", false);
	}
	
	@Override
    public boolean isMultiVehicleSupported() {
        return sharedPreferences.getBoolean("ENABLE_MULTI_VEHICLE", false);
    }

	@Override
	public boolean isUserDerivedReportsSupported() {
		return sharedPreferences.getBoolean("USER_DERIVED_REPORTS", false);
	}
	
	@Override
    public boolean isThirdPartyReportsSupported() {
        return sharedPreferences.getBoolean("THIRD_PARTY_REPORTS", false);
    }
	
	@Override
    public boolean isLaunchExternalAppSupported() {
        return sharedPreferences.getBoolean("LAUNCH_EXTERNAL_APP", false);
    }
	
	@Override
    public boolean isEcoDriveSupported() {
        return sharedPreferences.getBoolean("ECODRIVE", false);
    }
	
	@Override
    public boolean isHideClearDtcFromVehicle() {
        return sharedPreferences.getBoolean("HIDE_CLEAR_DTC_FROM_VEHICLE", false);
    }

}
