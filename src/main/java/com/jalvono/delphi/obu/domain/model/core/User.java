package com.jalvono.delphi.obu.domain.model.core;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * User extends the Resource class to provide a user identifier
 */
public class User implements Resource {
    /**
     * The JSON key stays userID however this field is renamed.
     */
    @SerializedName("userID")
    public int userId;

}
