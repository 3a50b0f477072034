/*
 * Guice implements this interface; the userId and obu given to create go to the constructor
 * parameters with matching @Assisted names.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.core.Obu;

/**
 * Creates ObuAddRestMethod instances (assisted injection).
 */
public interface ObuAddRestMethodFactory {
    ObuAddRestMethod create(@Assisted("userId") String userId, @Assisted("obu") Obu obu);
}
