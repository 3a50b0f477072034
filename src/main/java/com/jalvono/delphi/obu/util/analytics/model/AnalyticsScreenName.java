/*
 * Declares an empty class with no fields or methods.
 */
package com.jalvono.delphi.obu.util.analytics.model;

public class AnalyticsScreenName {
}
