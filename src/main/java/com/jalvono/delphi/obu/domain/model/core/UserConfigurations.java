package com.jalvono.delphi.obu.domain.model.core;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.preference.ExternalConfiguration;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * <p>Model representing the configuration response from the server
 * or application.</p>
 * 
 * <p>A UserConfigurations has list of {@link Permission Permissions} and List of {@link ExternalConfiguration ExternalConfigurations},
 * where a permission is an individual right to access some feature within the app, and an ExternalConfiguration
 * is internal application configuration data.</p>
 * 
 * 
 */
public class UserConfigurations implements Resource {

	/**
	 * list of permissions
	 */
	@SerializedName("Permissions")
	public List<Permission> permissions;
	
	/**
	 * application configuration data
	 */
	@SerializedName("TenantSettings")
	public List<ExternalConfiguration> tenantSettings;
	
	/**
	 * <p>An individual right to access some feature. Permissions
	 * in the app are used to enable/disable elements of the application
	 * in order to control and deploy functionality to users.</p>
	 * 
	 *
	 */
	public class Permission implements Resource {

		/**
		 * name of permission
		 */
		@SerializedName("Name")
		public String name;
		/**
		 * whether the permission is enabled or not
		 */
		@SerializedName("Enabled")
		public boolean enabled;
		

		
	}

	
}
