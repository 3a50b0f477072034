package com.jalvono.delphi.obu.domain.model.alert;

/**
 * Alert types
 */
public class AlertTypes {

    /**
     * VehicleAlertTypes is an enum representing all the Vehicle alert types
     */
    public enum VehicleAlertTypes {

        /**
         * BATTERYLEVEL
         */
        BATTERYLEVEL,
        /**
         * COOLANTTEMP
         */
        COOLANTTEMP,
        /**
         * ENGINELIGHT
         */
        ENGINELIGHT,
        /**
         * FUELLOW
         */
        FUELLOW,
        /**
         * GEOFENCE
         */
        GEOFENCE,
        /**
         * HIGHRPM
         */
        HIGHRPM,
        /**
         * MOTION
         */
        MOTION,
        /**
         * SPEED
         */
        SPEED,
        /**
         * FORD_SYNC
         */
        FORD_SYNC,
        /**
         * OBU_SLEEP_MODE
         */
        OBU_SLEEP_MODE,
        /**
         * OBU_POWER_SAVING_MODE
         */
        OBU_POWER_SAVING_MODE,
        /**
         * HEALTH_REPORT
         */
        HEALTH_REPORT,
        /**
         * MAINTENANCE_DUE
         */
        MAINTENANCE_DUE
    }

}
