/*
 * Lists six theme names as constants; none carries any behavior of its own.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

public enum ThemeType {
	delphi, verizon, ivox, delphiChina, aauk, anwb
}
