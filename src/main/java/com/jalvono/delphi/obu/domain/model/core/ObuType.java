package com.jalvono.delphi.obu.domain.model.core;

import java.util.List;

/**
 * A kind of OBU (type id and version) as the cloud describes it: its name, whether it is a premium
 * device (with Wi-Fi hotspot and the premium dashboard items) and its further properties as name /
 * value pairs.
 */
public class ObuType {

    public String typeId;

    public String typeVersion;

    public String name;

    public boolean premiumVdd;

    public List<Property> properties;

    /**
     * One name / value property of an OBU type.
     */
    public static class Property {

        public String name;

        public String value;
    }
}
