package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates a UserInfoGetRestMethod for one user (assisted injection).
 */
public interface UserInfoGetRestMethodFactory {
    UserInfoGetRestMethod create(@Assisted("userId") String userId);
}
