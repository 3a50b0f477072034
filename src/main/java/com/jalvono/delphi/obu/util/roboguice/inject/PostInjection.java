/*
 * Runtime-retained marker. BaseModule scans public methods for it and calls those methods after
 * Guice finishes injecting an object.
 */
package com.jalvono.delphi.obu.util.roboguice.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD })
public @interface PostInjection {}
