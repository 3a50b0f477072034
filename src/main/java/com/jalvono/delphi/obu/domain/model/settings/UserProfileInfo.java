package com.jalvono.delphi.obu.domain.model.settings;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

/**
 * <p>UserProfileInfo implements the {@link Resource} interface and encapsulates
 * the User profile information</p>
 */
public class UserProfileInfo implements Resource {

	/**
	 * userId
	 */
	@SerializedName("userID")
	public long userId;
	
	/**
	 * city
	 */
	public String city;

	/**
	 * country
	 */
	public String country;

	/**
	 * default locale
	 */
	@SerializedName("defaultLanguage")
	public String defaultLocale;
	
	/**
	 * Whether or not the user has agreed to the End User Licensing Agreement
	 */
	public boolean eulaAgreed;

	/**
	 * first name of user
	 */
	public String firstName;

	/**
	 * last name of user
	 */
	public String lastName;

	/**
	 * mobile phone number
	 */
	public String mobileNumber;

	/**
	 * phone number
	 */
	public String phoneNumber;

	/**
	 * language of the notification
	 */
	@SerializedName("notificationLanguage")
	public String notificationLocale;
	/**
	 * state or province
	 */
	public String stateProv;

	/**
	 * street address 1
	 */
	public String streetAddress1;
	/**
	 * street address 2
	 */
	public String streetAddress2;
	/**
	 * email
	 */
	public String userEmail;
	/**
	 * User Profile Name
	 */
	public String userProfileName;

	/**
	 * zip or postal code
	 */
	public String postalCode;

	/**
	 * SSO token
	 */
	@SerializedName("ssoToken")
	public String ivoxSSOToken;


	/**
	 * true if user has never logged in, else false
	 */
	@SerializedName("neverLoggedIn")
	public boolean firstTimeCredentialUpdateComplete;

	/**
	 * true if user has reset their password, else false
	 */
	public boolean passwordReset;

	/**
	 * system of measurement
	 */
	public String measurementSystem;
	

	/**
	 * time format
	 */
	public String timeFormat;
	
	public LatLon defaultMapCoordinates;
	
	public String notificationTimeZone;
	
	/**
	 * Driver Score
	 */
	public String driverScore;

	/**
	 * Public constructor
	 */
	public UserProfileInfo() {
		// does nothing
	}

	/**
	 * Public constructor
	 */
	public UserProfileInfo(Bundle bundle) {
		// userId, ivoxSSOToken, firstTimeCredentialUpdateComplete and driverScore are not read
		// from the bundle. They keep 0, false or null.
		this.city = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.city");
		this.country = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.country");
		// The key is matched exactly as spelled here, so the code that fills the bundle must use
		// the same spelling.
		this.defaultLocale = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.defaultLangaue");
		// getBoolean gives false when the key is missing. The same holds for passwordReset below.
		this.eulaAgreed = bundle.getBoolean("com.jalvono.delphi.obu.extra.userProfile.eulaAgreed");
		this.firstName = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.firstName");
		this.lastName = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.lastName");
		this.mobileNumber = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.mobileNumber");
		this.phoneNumber = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.phoneNumber");
		this.notificationLocale = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.notificationLocale");
		this.stateProv = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.stateProv");
		this.streetAddress1 = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.streetAddress1");
		this.streetAddress2 = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.streetAddress2");
		// Some bundle keys differ from the field names: emailAddress, name, zipPostalCode and
		// systemOfMeasurement. Renaming a field does not change its key.
		this.userEmail = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.emailAddress");
		this.userProfileName = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.name");
		this.postalCode =bundle.getString("com.jalvono.delphi.obu.extra.userProfile.zipPostalCode");
		this.passwordReset = bundle.getBoolean("com.jalvono.delphi.obu.extra.userProfile.passwordReset");
		this.measurementSystem = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.systemOfMeasurement");
		this.timeFormat = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.timeFormat");
		// This is null when missing. A stored Parcelable of another type fails with
		// ClassCastException on this assignment.
		this.defaultMapCoordinates = bundle.getParcelable("com.jalvono.delphi.obu.extra.userProfile.defaultMapCoordinates");
		this.notificationTimeZone = bundle.getString("com.jalvono.delphi.obu.extra.userProfile.notificationTimeZone");
	}
}
