/*
 * Defines analytics event actions, each holding a text value given at construction.
 */
package com.jalvono.delphi.obu.util.analytics;

public enum GaEventAction {
    PLACE_HOLDER("");

    private String value;

    GaEventAction(String text) {
        this.value = text;
    }
}
