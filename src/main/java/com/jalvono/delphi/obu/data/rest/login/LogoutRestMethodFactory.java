package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates a LogoutRestMethod for one user (assisted injection).
 */
public interface LogoutRestMethodFactory {
    LogoutRestMethod create(@Assisted("userId") String userId);
}
