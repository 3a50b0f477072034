package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.core.Credential;

/**
 * Creates a LoginRestMethod for one credential (assisted injection).
 */
public interface LoginRestMethodFactory {
    LoginRestMethod create(@Assisted("credential") Credential credential);
}
