package com.jalvono.delphi.obu.domain.model.report;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * The third-party report subscriptions offered to a user, each with the user's opt-in.
 */
public class ThirdPartyReportOptIns implements Resource {

    public List<ThirdPartyReportOptIn> subscriptions;
}
