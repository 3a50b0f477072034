/*
 * Pairs a catalog version number with a locale string, both given to the constructor.
 */
package com.jalvono.delphi.obu.domain.model.status;

public class DTCCatalog {
    public int catalogVersion;
    public String locale;

    public DTCCatalog(int catalogVersion, String locale) {
        this.catalogVersion = catalogVersion;
        this.locale = locale;
    }
}
