package com.jalvono.delphi.obu.data.rest;

/**
 * The error codes the cloud sends in the Error-Code response header ("E-10120" is E_10120). Each
 * has a localized message: the string resource "obu__error_e" plus its digits.
 */
public enum ErrorCode {
    /** The single-sign-on token, signature or app id was not accepted. */
    E_10120,
    /** A geofence was sent without a name. */
    E_30001,
    /** The vehicle already has as many geofences as it may have. */
    E_30002,
    /** A geofence's shape was not valid: a circle needs a centre and a radius, a polygon three corners. */
    E_30003,
    /** Live tracking was asked for a duration the cloud does not allow. */
    E_30004,
    /** A request was sent to a vehicle that has no OBU connected. */
    E_40001,
    /** The vehicle's OBU did not answer a request passed on to it. */
    E_40002,
    /** Any error the app has no own message for. */
    E_99999
}
