package com.jalvono.delphi.obu.domain.model.report;

import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * A user's opt-in to a third-party report subscription (for example an insurer's driving
 * report): the subscription id, its name and whether the user is subscribed.
 */
public class ThirdPartyReportOptIn implements Resource {

    public String subscriptionId;

    public String name;

    public boolean subscribed;
}
