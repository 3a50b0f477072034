package com.jalvono.delphi.obu.domain.model.settings;

/**
 * A change of sign-in credentials: the user name (a new one on the first-time update, else the
 * current one), the current password and the new password.
 */
public class UserCredential {

    public String userName;

    public String currentPassword;

    public String newPassword;

    public UserCredential() {
    }

    public UserCredential(String userName, String currentPassword, String newPassword) {
        this.userName = userName;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
}
