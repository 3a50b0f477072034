package com.jalvono.delphi.obu.util.analytics.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics hit for a screen being shown; a screen without a name sends nothing.
 */
public class AppView implements Buildable {

	private final String screenName;

	public AppView(String screenName) {
		this.screenName = screenName;
	}

	@Override
	public Map<String, String> build() {
		if (screenName == null) {
			return null;
		}
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "appview");
		hit.put("&cd", screenName);
		return hit;
	}
}
