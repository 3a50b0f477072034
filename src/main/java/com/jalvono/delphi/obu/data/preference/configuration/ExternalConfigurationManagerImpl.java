/*
 * Takes an externally supplied list of key/value configurations and spreads it out. URL entries
 * are normalised and written to SharedPreferences, a few strings are written as they are, some
 * values go to the user configuration and keyless ride managers, and push keys are gathered into
 * one PubNubConfiguration handed to PubNubKeys. The read side maps a key back to its stored entry
 * name and replaces a {langCode} placeholder with the current app locale.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.data.preference.ExternalConfiguration;
import com.jalvono.delphi.obu.domain.interactor.notification.PubNubConfiguration;
import com.jalvono.delphi.obu.domain.interactor.notification.PubNubKeys;

import java.util.List;

@Singleton
public class ExternalConfigurationManagerImpl implements
		ExternalConfigurationManager {

	private SharedPreferences sharedPreferences;
	private PubNubKeys pubNubKeys;
	private KeylessRideConfigurationManger keylessRideUrlController;
	private AppConfigurationManager appConfigurationManager;
	private UserConfigurationManager userConfigurationManager; 

	/**
	 * Constructor.
	 * 
	 * @param sharedPreferences
	 */
	@Inject
	public ExternalConfigurationManagerImpl(
			final SharedPreferences sharedPreferences,
			final PubNubKeys pubNubKeys,
			final KeylessRideConfigurationManger keylessRideUrlController,
			final AppConfigurationManager appConfigurationManager, final UserConfigurationManager userConfigurationManager) {

		this.sharedPreferences = sharedPreferences;
		this.pubNubKeys = pubNubKeys;
		this.keylessRideUrlController = keylessRideUrlController;
		this.appConfigurationManager = appConfigurationManager;
		this.userConfigurationManager = userConfigurationManager;
	}

	@Override
	public void storeConfigurations(
			final List<ExternalConfiguration> configurations) {

		// A null or empty list changes nothing, and pubNubKeys is not updated either.
		if (configurations != null && configurations.size() > 0) {
			
			// Built fresh on each call and filled only by push key entries, so a field with no
			// entry in this list keeps its initial value when passed to update.
			PubNubConfiguration pubNubConfiguration = new PubNubConfiguration();

			for (final ExternalConfiguration configuration : configurations) {

				
				// Entries with a null key are skipped. For duplicate keys the later entry is
				// written last and wins.
				if(configuration.key != null) {
				final ExternalConfigurationKey key = configuration.key;

				// Set only for URL entries. Non-URL cases write or delegate directly inside the
				// switch and leave this empty.
				String SP_KEY = "";
				switch (key) {
					case EcoDriveInfoTab:
						SP_KEY = "ECO_DRIVE_INFO_TAB_URL"; 
						break;
					case EcoDriveCategoryCodes:
						SP_KEY = "ECO_DRIVE_CATEGORY_CODES_URL"; 
						break;
					case EmergencyNumberLabel:
						this.userConfigurationManager.setEmergencyNumberLabelToken(configuration.value);
						break;
					case KeylessRide:
						this.keylessRideUrlController.save(configuration.value);
						break;
					case OBDLocator:
						SP_KEY = "ODB_LOCATOR_URL";
						break;
					case PrivacyStatement:
						SP_KEY = "PRIVACY_STATEMENT_URL";
						break;
					case TermsOfUse:
						SP_KEY = "TERMS_OF_USE_URL";
						break; 
					case EmergencyNumber:
						this.userConfigurationManager.setEmergencyNumber(configuration.value);
						break;
					case PushCipherKey:
						pubNubConfiguration.cipherKey = configuration.value;  
						break;
					case PushSecretKey:
						pubNubConfiguration.authorizationKey = configuration.value;
						break;
					case PushSubscribeKey:
						pubNubConfiguration.subscribeKey = configuration.value;
						break;
					case TenantServiceTitle:
						SharedPreferencesCompat.apply(sharedPreferences.edit().putString("TENANT_SERVICE_TITLE", configuration.value));
						break;
					case termsOfServiceLabelToken:
						userConfigurationManager.setTermsOfServiceLabelToken(configuration.value);
						break;
					case MaximumMultiVehiclesAllowed:
						// Integer.parseInt throws NumberFormatException on non-numeric text. That
						// ends storeConfigurations early: entries already applied stay written,
						// but later entries and the pubNubKeys update are skipped.
						userConfigurationManager.setMaxVehiclesToShowOnMap(Integer.parseInt(configuration.value));
						break;
					case SMSNumberFormattingHint: 
						userConfigurationManager.setSMSNumberFormattingHint(configuration.value);
						break;
					case ExternalAppLabel:
						SharedPreferencesCompat.apply(sharedPreferences.edit().putString("EXTERNAL_APP_LABEL", configuration.value));
						break;
					case ExternalAppAndroid:
						SharedPreferencesCompat.apply(sharedPreferences.edit().putString("EXTERNAL_APP_INTENT", configuration.value));
						break;
					case SupportURL:
						SP_KEY = "SUPPORT_URL";
						break;
					case ReportTimeoutIntervalInMinutes:
						// Same parse rule as above: a non-numeric interval aborts the remaining
						// loop.
						userConfigurationManager.setReportTimeoutInterval(Integer.parseInt(configuration.value));
						break;
					// Keys such as Tenant or SMSProviderName land here and are ignored.
					default:
						break;
			
				}

				// Every SP_KEY entry is a URL and goes through getValidUrl.
				if(!TextUtils.isEmpty(SP_KEY))
					storeUrl(SP_KEY, getValidUrl(configuration.value));
				}

			}
			
			// Called once after the loop, so all push fields gathered from this list arrive
			// together.
			pubNubKeys.update(pubNubConfiguration);

		}
	}

 

	private void storeUrl(String externalConfigurationKey, String url) { 
		 
		SharedPreferencesCompat.apply(sharedPreferences.edit().putString(
				externalConfigurationKey, url));
	}

	@Override
	public Uri getExternalUri(final ExternalConfigurationKey key) {

		// Parses the value after {langCode} substitution; an unset key gives an empty string.
		return Uri.parse(retrieveConfigurationValue(key));
	}

	@Override
	public String retrieveConfigurationValue(ExternalConfigurationKey key) {
		// Example: a stored value host/{langCode}/terms with app locale de-DE becomes
		// host/de-DE/terms, while the ForBackend variant below gives host/de/terms.
		return sharedPreferences.getString(getSharedPreferencesKey(key), "")
				.replace("{langCode}", this.appConfigurationManager.retrieveAppLocale());
	}
	
	@Override
	public String retrieveConfigurationValueForBackend(ExternalConfigurationKey key) {
		return sharedPreferences.getString(getSharedPreferencesKey(key), "")
				.replace("{langCode}", this.appConfigurationManager.retrieveAppLocaleForBackend());
	}

	/**
	 * Only the keys listed here have a stored entry to read, and any other key returns an empty
	 * name. KeylessRide maps to KEYLESS_RIDE_URL, which storeConfigurations does not write itself
	 * but hands to keylessRideUrlController.
	 */
	private String getSharedPreferencesKey(final ExternalConfigurationKey key) {

		String SP_key = "";

		switch (key) {
			case KeylessRide:
				SP_key = "KEYLESS_RIDE_URL";
				break;
			case OBDLocator:
				SP_key = "ODB_LOCATOR_URL";
				break;
			case PrivacyStatement:
				SP_key = "PRIVACY_STATEMENT_URL"; 
				break;
			case TermsOfUse:
				SP_key = "TERMS_OF_USE_URL";
				break; 
			case EcoDriveInfoTab:
				SP_key = "ECO_DRIVE_INFO_TAB_URL";
				break;
			case EcoDriveCategoryCodes:
				SP_key = "ECO_DRIVE_CATEGORY_CODES_URL";
				break;
			case ExternalAppLabel:
				SP_key = "EXTERNAL_APP_LABEL";
				break;
			case ExternalAppAndroid:
				SP_key = "EXTERNAL_APP_INTENT";
				break;
			case SupportURL:
				SP_key = "SUPPORT_URL";
				break;
			case TenantServiceTitle:
				SP_key = "TENANT_SERVICE_TITLE";
				break;
			default:
				break;
		}
		return SP_key;
	}

	private String getValidUrl(String url) {
		if (TextUtils.isEmpty(url) || url.contains("http"))
			return url;
		else
			return "http://" + url;
	}

}
