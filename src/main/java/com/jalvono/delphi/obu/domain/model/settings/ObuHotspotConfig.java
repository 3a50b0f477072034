package com.jalvono.delphi.obu.domain.model.settings;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * <p>ObuHotspotConfig implements the {@link Resource} interface and encapsulates
 * the hotspot properties necessary for the configuration.</p>
 * 
 * <p>Each ObuHotspot is responsible for storing the following properties:</p> 
 *  <li> A {@link ObuHotspotConfig#obuId OBU identification string}, which gives the unique id of the OBU.</li> 
 * 	<li> A {@link ObuHotspotConfig#userId user id} that identifies the user.</li>
 *  <li> A {@link ObuHotspotConfig.ObuHotSpotModeInfo hotspot mode information}, which encapsulates the hotspot mode.</li>
 *  <li> A {@link ObuHotspotConfig.ObuHotSpotSSIDInfo ssid information}, which encapsulates the SSID.</li>
 *  <li> A {@link ObuHotspotConfig.ObuHotSpotNetworkKey network key}, which encapsulates the hotspot network key.</li>
 *
 * 
 */
public class ObuHotspotConfig implements Resource {

	/**
	 * OBU identifier
	 */
	@SerializedName("obuID")
	public String obuId;

	/**
	 * user identifier
	 */
	@SerializedName("userID")
	public String userId;
	
	/**
	 * hotspot SSIDInfo
	 */
	public ObuHotSpotSSIDInfo obuHotSpotSSIDInfo;
	
	/**
	 * hotspot networkKey
	 */
	public ObuHotSpotNetworkKey obuHotSpotNetworkKey;
	
	/**
	 * hotspot mode
	 */
	public ObuHotSpotModeInfo obuHotSpotModeInfo;
	
	/**
	 * the latest pending config
	 */
	public ObuHotspotConfig latestPending;
	
	/**
	 * Public constructor
	 */
	public ObuHotspotConfig() {
		// does nothing
	}
	
	/**
	 * Public constructor; the request type selects which part of the config is read
	 * (1 = mode, 2 = network key, 3 = SSID).
	 */
	public ObuHotspotConfig(Bundle bundle) {
		// getInt gives 0 when the key is missing. The type picks which single part is filled; the
		// other two parts stay null.
		int requestType = bundle.getInt("com.jalvono.delphi.obu.extra.update.hotspot.requesttype");
		obuId = bundle.getString("com.jalvono.delphi.obu.extra.obuId");
		userId = bundle.getString("com.jalvono.delphi.obu.extra.userId");
		// There is no default branch. A type other than 1, 2 or 3 leaves only obuId and userId
		// set.
		switch (requestType) {
		case 1:
			// A missing flag reads as false and becomes mode DISABLED.
			boolean hotspotEnabled = bundle.getBoolean("com.jalvono.delphi.obu.extra.hotspot.hotspotEnabled", false);
			// Missing shut-off times read as 0.
			int autoShutOff = bundle.getInt("com.jalvono.delphi.obu.extra.hotspot.hotspotAutoShutOffTime");
			int forceShutOff = bundle.getInt("com.jalvono.delphi.obu.extra.hotspot.hotspotForceShutOffTime");
			// The mode is carried as the text ENABLED or DISABLED, not as a boolean.
			this.obuHotSpotModeInfo = new ObuHotSpotModeInfo(hotspotEnabled ? "ENABLED" : "DISABLED", autoShutOff, forceShutOff);
			break;
		case 2:
			String password = bundle.getString("com.jalvono.delphi.obu.extra.hotspot.password");
			String confirmPassword = bundle.getString("com.jalvono.delphi.obu.extra.hotspot.confirmPassword");
			// The constructor takes the confirmation first, then the password. Both are Strings,
			// so swapping the arguments would compile and silently swap the fields.
			this.obuHotSpotNetworkKey = new ObuHotSpotNetworkKey(confirmPassword, password);
			break;
		case 3:
			String ssid = bundle.getString("com.jalvono.delphi.obu.extra.hotspot.hotspotSSIDName");
			// A missing flag reads as false, which marks the SSID as not broadcast, or hidden.
			boolean broadcastFlag = bundle.getBoolean("com.jalvono.delphi.obu.extra.hotspot.hotspotSSIDBroadcastFlag", false);
			// The flag comes before the name, the reverse of the bundle reads above.
			this.obuHotSpotSSIDInfo = new ObuHotSpotSSIDInfo(broadcastFlag, ssid);
			break;
		}
	}
	
	/**
	 * <p>ObuHotSpotSSIDInfo encapsulates
	 * the hotspot SSID properties necessary for the configuration.</p>
	 * 
	 * <p>Each ObuHotSpotSSIDInfo is responsible for storing the following properties:</p> 
	 *  <li> A {@link ObuHotSpotSSIDInfo#hotSpotSSIDName hotSpotSSIDName}, which contains the SSID.</li> 
	 * 	<li> A {@link ObuHotSpotSSIDInfo#hotSpotSSIDBroadcastFlag hotSpotSSIDBroadcastFlag} identifiers whether or
		not the SSID broadcasts ("hidden" vs. "visible").</li>
	 *  <li> A {@link ObuHotSpotSSIDInfo#currentStateDescription current state description}.</li>
	 *  	
	 *
	 */
	public class ObuHotSpotSSIDInfo {
		
		/**
		 * public constructor
		 * @param hotSpotSSIDBroadcastFlag
		 * @param hotSpotSSIDName
		 */
		public ObuHotSpotSSIDInfo(boolean hotSpotSSIDBroadcastFlag,
			String hotSpotSSIDName) {
			super();
			this.hotSpotSSIDBroadcastFlag = hotSpotSSIDBroadcastFlag;
			this.hotSpotSSIDName = hotSpotSSIDName;
		}
		/**
		 * name of SSID
		 */
		public String hotSpotSSIDName;
		/**
		 * whether the ssid broadcasts (hidden == false)
		 */
		public boolean hotSpotSSIDBroadcastFlag;
		/**
		 * current state description
		 */
		public String currentStateDescription;
		
	}
	
	/**
	 * <p>ObuHotSpotNetworkKey encapsulates
	 * the hotspot network key properties necessary for the configuration.</p>
	 * 
	 * <p>Each ObuHotSpotNetworkKey is responsible for storing the following properties:</p> 
	 *  <li> A {@link ObuHotSpotNetworkKey#confirmPassword confirmPassword}, which contains the password confirmation.</li> 
	 * 	<li> A {@link ObuHotSpotNetworkKey#password password}.</li>
	 *  <li> A {@link ObuHotSpotNetworkKey#currentStateDescription current state description}.</li>
	 *  
	 *
	 */
	public class ObuHotSpotNetworkKey {
		
		/**
		 * public constructor
		 * @param confirmPassword
		 * @param password
		 */

		public ObuHotSpotNetworkKey(String confirmPassword, String password) {
			super();
			this.confirmPassword = confirmPassword;
			this.password = password;
		}

		/**
		 * password confirmation for networkKey
		 */
		public String confirmPassword;
		public String password;
		/**
		 * current state description
		 */
		public String currentStateDescription;
	}
	
	/**
	 * <p>ObuHotSpotModeInfo encapsulates the hotspot mode properties necessary for the configuration.</p>
	 * 
	 * <p>Each ObuHotSpotModeInfo is responsible for storing the following properties:</p> 
	 *  <li> A {@link ObuHotSpotModeInfo#hotSpotMode hotSpotMode}, which contains the hotspot mode.</li> 
	 * 	<li> An {@link ObuHotSpotModeInfo#autoShutOffTime hotspot auto shut off time}.</li>
	 *  <li> A {@link ObuHotSpotModeInfo#forceShutOffTime hotspot force shut off time}.</li>
	 *  <li> A {@link ObuHotSpotModeInfo#currentStateDescription current state description}.</li>
	 *  
	 *
	 */
	public class ObuHotSpotModeInfo {
		
		/**
		 * public constructor
		 * @param hotSpotMode
		 * @param autoShutOffTime
		 * @param forceShutOffTime
		 */
		public ObuHotSpotModeInfo(String hotSpotMode, int autoShutOffTime,
			int forceShutOffTime) {
			super();
			this.hotSpotMode = hotSpotMode;
			this.autoShutOffTime = autoShutOffTime;
			this.forceShutOffTime = forceShutOffTime;
		}

		/**
		 * indicated whether the hotspot is ENABLED or DISABLED
		 */
		public String hotSpotMode;
		/**
		 * the length of time set to auto shut off the hotspot
		 */
		public int autoShutOffTime;
		/**
		 * the length of time set to force shut off the hotspot
		 */
		public int forceShutOffTime;
		/**
		 * current state description
		 */
		public String currentStateDescription;
		
	}
	
	/**
	 * <p>AllowedTimeouts is an empty container for the allowed time out properties.</p>
	 * 
	 *
	 */
	public class AllowedTimeouts {
		
	}
}
