package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates a ForgotUsernameRestMethod for one email address (assisted injection).
 */
public interface ForgotUsernameRestMethodFactory {
    ForgotUsernameRestMethod create(@Assisted("emailAddress") String emailAddress);
}
