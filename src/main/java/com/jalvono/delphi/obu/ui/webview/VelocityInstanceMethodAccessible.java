package com.jalvono.delphi.obu.ui.webview;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an app class whose public instance methods (and getter properties) Velocity templates may
 * call. App classes without it are not callable from templates
 * ({@link VelocityInstanceMethodUberspect}); library types such as String and List always are.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VelocityInstanceMethodAccessible {
}
