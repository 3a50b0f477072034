package com.jalvono.delphi.obu.domain.model.core;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRidePair;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;

import java.util.List;

/**
 * <p>Model representing the information of the logged in user.</p>
 * 
 * <p>Each UserInfo is responsible for storing the following properties:</p> 
 *  <li> A {@link VehicleIdentification list} of vehicle identifications.</li>
 * 	<li> A {@link Obu list} of OBUs.</li>
 * 	<li> An OBU identifier.</li> 
 *  <li> A {@link UserConfiguration list} of user configurations.</li>
 *  <li> A {@link KeylessRidePair list} of keyfob pairings.</li>
 *  <li> The map provider</li>
 *  <li> The user identifier</li>
 *  <li> The tenant</li>
 *  <li> The theme</li>
 *  
 */
public class UserInfo implements Resource {

	/**
	 * list of vehicle identification
	 */
	@SerializedName("vehicles")
	public List<VehicleIdentification> vehicleIdentificationList;
	
	/**
	 * list of OBUs
	 */
	@SerializedName("obus")
	public List<Obu> obuList;
	
	/**
	 * currently associated OBU identifier for this user
	 */
	public String obuIdentifier;
	
	/**
	 * list of user configurations
	 */
	@SerializedName("userConfigurations")
	public List<UserConfiguration> userConfigurationList;
	
	/**
	 * list of keyfob pairings
	 */
	@SerializedName("keylessRidePairs")
	public List<KeylessRidePair> keylessRidePairList;
	
	/**
	 * map provider information of user
	 */
	public String mapProvider;

	/**
	 * id of user
	 */
	@SerializedName("userID")
	public long userId;

	/**
	 * tenant info
	 */
	public String tenant;
	
	/**
	 * theme for user
	 */
	public String theme;
	
}
