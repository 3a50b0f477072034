/*
 * Vehicle alert record mapped by Gson and handled through the Resource type, where LimitValue and
 * Units come under capitalised JSON names. The only behaviour is toString, which joins the scalar
 * fields into one line of text. The values list of key/value pairs is not printed.
 */
package com.jalvono.delphi.obu.domain.model.alert;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Model representing a vehicle alert
 */

public class VehicleAlert implements Resource {

	/**
	 * id
	 */
	public int id;
	/**
	 * vehicleId
	 */
	public int vehicleId;
	/**
	 * alertHeader
	 */
	public String alertHeader;
	/**
	 * description
	 */
	public String description;
	/**
	 * timestamp
	 */
	public Long timestamp;
	/**
	 * limit
	 */
	@SerializedName("LimitValue")
	public double limitValue;
	/**
	 * units
	 */
	@SerializedName("Units")
	public String units;

	/**
	 * rowkey
	 */
	public String rowKey;

	/**
	 * entered
	 *
	 */
	public boolean entered;

	/**
	 * alertType
	 */
	public String alertType;

	/**
	 * value
	 */
	public List<AlertKeyValuePair> values = new ArrayList<>();
	
	/**
	 * initialize an instance of alert
	 */
	public VehicleAlert() {
		super();
	}

    @Override
    public String toString() {
        // The separator goes after every field except the last one, so the output reads like
        // "VehicleAlert | id: 5 | vehicleId: 12 | … | alertType: SPEED" with nothing trailing.
        final String seperator = " | ";
        final StringBuilder builder = new StringBuilder();
        builder.append("VehicleAlert").append(seperator);
        builder.append("id: ").append(id).append(seperator);
        builder.append("vehicleId: ").append(vehicleId).append(seperator);
        builder.append("alertHeader: ").append(alertHeader).append(seperator);
        builder.append("description: ").append(description).append(seperator);
        // The timestamp is a boxed Long, so an alert that has no time prints "time: null" instead
        // of a number.
        builder.append("time: ").append(timestamp).append(seperator);
        // The limit is a primitive double, so an absent value prints as 0.0.
        builder.append("limit: ").append(limitValue).append(seperator);
        builder.append("units: ").append(units).append(seperator);
        builder.append("rowkey: ").append(rowKey).append(seperator);
        builder.append("entered: ").append(entered).append(seperator);
        builder.append("alertType: ").append(alertType);
        return builder.toString();
    }
}
