package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates an ObuTypeGetRestMethod for one user (assisted injection).
 */
public interface ObuTypeGetRestMethodFactory {
    ObuTypeGetRestMethod create(@Assisted("userId") String userId);
}
