package com.jalvono.delphi.obu.domain.model.localization;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * The locales the cloud supports (for example "en-US") and the one it defaults to for this
 * client.
 */
public class SupportedLocales implements Resource {

    public String defaultLocale;

    public List<String> locales;
}
