/*
 * Guice implements this interface; both arguments are Strings matched by @Assisted name, so the
 * compiler cannot catch swapped arguments, which would swap the ids in the path.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates ObuDeleteRestMethod instances (assisted injection).
 */
public interface ObuDeleteRestMethodFactory {
    ObuDeleteRestMethod create(@Assisted("userId") String userId, @Assisted("obuId") String obuId);
}
