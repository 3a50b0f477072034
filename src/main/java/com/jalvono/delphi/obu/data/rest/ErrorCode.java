package com.jalvono.delphi.obu.data.rest;

/**
 * The error codes the cloud sends in the Error-Code response header ("E-10001" is E_10001). Each
 * has a localized message, the string resource obu__error_e plus its digits.
 */
public enum ErrorCode {
    /** The username or password is wrong. */
    E_10001,
    /** The account is locked. */
    E_10002,
    /** The single-sign-on token or its signature was not accepted. */
    E_10003,
    /** The session has ended; sign in again. */
    E_10004,
    /** No account matches the given username or email address. */
    E_10005,
    /** The request was missing a required value or had an invalid one. */
    E_20001,
    /** The vehicle or device was not found for this user. */
    E_20002,
    /** The service is not available right now. */
    E_30001,
    /** Any error the app does not know. */
    E_99999
}
