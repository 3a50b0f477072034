package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates a ForgotPasswordRestMethod for one username (assisted injection).
 */
public interface ForgotPasswordRestMethodFactory {
    ForgotPasswordRestMethod create(@Assisted("username") String username);
}
