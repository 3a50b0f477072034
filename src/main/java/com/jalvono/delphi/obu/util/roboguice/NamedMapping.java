/*
 * Declares an empty class with no fields or methods.
 */
package com.jalvono.delphi.obu.util.roboguice;

public class NamedMapping {}
