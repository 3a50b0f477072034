/*
 * Guice implements this interface; the userId and credential passed to create fill the matching
 * @Assisted constructor parameters, and everything else comes from the injector's bindings.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.UserCredential;

/**
 * Creates ChangePasswordRestMethod instances (assisted injection).
 */
public interface ChangePasswordRestMethodFactory {
    ChangePasswordRestMethod create(@Assisted("userId") String userId, @Assisted("credential") UserCredential credential);
}
