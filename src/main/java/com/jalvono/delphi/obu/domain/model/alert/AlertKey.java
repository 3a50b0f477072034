package com.jalvono.delphi.obu.domain.model.alert;

/**
 * The enumerator AlertKey represents the string keys used to create and retrieve the data from the VehicleAlert
 * throughout the application.
 */
public enum AlertKey {

    /**
     * units
     */
    units,
    /**
     * limitValue
     */
    limitValue,
    /**
     * geofenceName
     */
    geofenceName,
    /**
     * direction
     */
    direction,
    /**
     * healthReportId
     */
    healthReportId,
    /**
     * hasMoreDetails
     */
    hasMoreDetails,
    /**
     * payload
     */
    payload;

}
