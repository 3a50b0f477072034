package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates a UserProfileInfoGetRestMethod for one user (assisted injection).
 */
public interface UserProfileInfoGetRestMethodFactory {
    UserProfileInfoGetRestMethod create(@Assisted("userId") String userId);
}
