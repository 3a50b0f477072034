package com.jalvono.delphi.obu.domain.model.settings;

import java.util.List;

/**
 * The catalogue of vehicle alert types the server offers: its version, its locale and the alert
 * types (null when only the version is known).
 */
public class AlertCatalog {

    public int catalogVersion;

    public String locale;

    public List<AlertType> alertTypes;

    public AlertCatalog(int catalogVersion, String locale, List<AlertType> alertTypes) {
        this.catalogVersion = catalogVersion;
        this.locale = locale;
        this.alertTypes = alertTypes;
    }

    /** One alert type: its id (the alertTypeId of a configuration) and its display name. */
    public static class AlertType {

        public String typeId;

        public String name;
    }
}
