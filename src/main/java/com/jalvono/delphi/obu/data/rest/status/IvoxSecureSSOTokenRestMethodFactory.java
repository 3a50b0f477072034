/*
 * Creates IvoxSecureSSORestMethod objects, passing the user id and token request to the
 * constructor parameters with the matching @Assisted names.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.status.IvoxSecureSSOTokenRequest;

public interface  IvoxSecureSSOTokenRestMethodFactory {
    IvoxSecureSSORestMethod create(@Assisted("userId") String userId,
                                   @Assisted("ivoxSecureSSOTokenRequest") IvoxSecureSSOTokenRequest ivoxSecureSSOTokenRequest);
}
