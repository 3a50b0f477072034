/*
 * Guice module that runs methods marked @PostInjection once Guice has injected an instance.
 * configure binds a type listener behind a matcher that accepts types having at least one such
 * public method. For each matched type, the listener registers the one shared invoker. After every
 * instance of that type is injected, the invoker calls each annotated method reflectively with no
 * arguments.
 */
package com.jalvono.delphi.obu.util.roboguice.module;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;

import java.lang.reflect.Method;

/**
 * Base module that invokes "PostInjection" annotated methods after injection
 *
 */
public class BaseModule extends AbstractModule {

    @Override
    protected void configure() {
        bindListener(PostInjectionAnnotatedMethodMatcher.INSTANCE, new TypeListener() {
            @Override
            public <I> void hear(TypeLiteral<I> type,
                    TypeEncounter<I> encounter) {
                encounter.register(PostInjectionAnnotatedMethodInvoker.INSTANCE);
            }
        });
    }

    /*
     * Invoker for methods annotated with an "PostInjection" annotation
     */
    static class PostInjectionAnnotatedMethodInvoker implements InjectionListener {

        public static final PostInjectionAnnotatedMethodInvoker INSTANCE = new PostInjectionAnnotatedMethodInvoker();

        @Override
        public void afterInjection(Object injectee) {
            try {
                Class clazz = injectee.getClass();
                // getMethods returns only public methods, including inherited ones, in no
                // guaranteed order. So non-public annotated methods are never called, and several
                // annotated methods run in no fixed sequence.
                for (Method method : clazz.getMethods()) {
                    if (method.isAnnotationPresent(PostInjection.class)) {
                        method.setAccessible(true);
                        method.invoke(injectee);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as an annotated method that takes parameters or one that
                // throws, is only printed. The remaining annotated methods on that object are
                // skipped, and injection still completes.
                e.printStackTrace();
            }
        }
    }

    /*
     * Matcher for classes with methods annotated with an "PostInjection" annotation
     */
    static class PostInjectionAnnotatedMethodMatcher extends AbstractMatcher<TypeLiteral> {

        public static final PostInjectionAnnotatedMethodMatcher INSTANCE = new PostInjectionAnnotatedMethodMatcher();

        @Override
        public boolean matches(TypeLiteral typeListeral) {
            boolean rv = false;
            try {
                // Scanning stops at the first annotated public method. A reflection error counts
                // as no match, so that type gets no invoker.
                for (Method method : typeListeral.getRawType().getMethods()) {
                    if (method.isAnnotationPresent(PostInjection.class)) {
                        rv = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // ignore exceptions for matching
            }
            return rv;
        }
    }
}
