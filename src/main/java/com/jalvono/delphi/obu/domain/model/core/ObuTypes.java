package com.jalvono.delphi.obu.domain.model.core;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * The OBU types of the user's OBUs, as the cloud lists them.
 */
public class ObuTypes implements Resource {

    public final List<ObuType> list;

    public ObuTypes(List<ObuType> list) {
        this.list = list;
    }
}
