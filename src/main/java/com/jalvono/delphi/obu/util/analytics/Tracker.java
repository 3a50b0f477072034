/*
 * Sends built analytics hits and sets the tenant attached to later hits.
 */
package com.jalvono.delphi.obu.util.analytics;

import com.jalvono.delphi.obu.util.analytics.model.Buildable;

public interface Tracker {

    void send(Buildable build);

    void setTenant(String tenant);
}
