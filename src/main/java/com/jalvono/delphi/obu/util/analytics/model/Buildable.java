package com.jalvono.delphi.obu.util.analytics.model;

import java.util.Map;

/**
 * Marker interface for objects that can output a Map of key value pairs via a build method.
 *
 */
public interface Buildable {

    /**
     * May return null; TrackerImpl then skips sending and logs a warning.
     */
    Map<String, String> build();

}
