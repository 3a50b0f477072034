/*
 * Defines analytics event categories, each holding a text label given at construction.
 */
package com.jalvono.delphi.obu.util.analytics;

public enum GaEventCategory {
    DEALER("PlaceHolder");

    private String value;

    GaEventCategory(String text) {
        this.value = text;
    }
}
