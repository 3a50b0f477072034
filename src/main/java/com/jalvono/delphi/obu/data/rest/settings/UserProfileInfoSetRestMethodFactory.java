/*
 * Guice assisted-inject factory; create passes the user id and the profile, matched by the names
 * "userId" and "userProfileInfo", to a new UserProfileInfoSetRestMethod.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;

/**
 * Creates a UserProfileInfoSetRestMethod for one user's profile (assisted injection).
 */
public interface UserProfileInfoSetRestMethodFactory {
    UserProfileInfoSetRestMethod create(@Assisted("userId") String userId,
                                        @Assisted("userProfileInfo") UserProfileInfo userProfileInfo);
}
