package com.jalvono.delphi.obu.ui.webview;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binding annotation for the {@link java.net.URI} of the root the HTML pages are served from (the
 * app's assets, e.g. file:///android_asset/). The URI ends with a separator.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface UiHtmlWebsitePathUri {
}
