/*
 * Holds a set of trouble code titles for one language and version, each entry pairing a code with
 * its title.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

public class DTCDefinitions implements Resource {
    /**
     * Gson fills this field from the JSON key "language" rather than "locale".
     */
    @SerializedName("language")
    public String locale;
    public int dtcVersion;
    public List<DTCDefinition> dtcs;

    public static class DTCDefinition {
        public String code;
        public String title;
    }
}
