package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates a UserConfigurationGetRestMethod for one user (assisted injection).
 */
public interface UserConfigurationGetRestMethodFactory {
    UserConfigurationGetRestMethod create(@Assisted("userId") String userId);
}
