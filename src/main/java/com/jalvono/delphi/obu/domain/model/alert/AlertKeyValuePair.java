package com.jalvono.delphi.obu.domain.model.alert;

/**
 * A key/value pair attached to a vehicle alert.
 */
public class AlertKeyValuePair {

}
