package com.jalvono.delphi.obu.domain.model.core;

/**
 * One of the user's own settings in the user info: a name and its value (for example
 * "ShowGeofencesOnMap" and "false").
 */
public class UserConfiguration {

    public String name;

    public String value;
}
