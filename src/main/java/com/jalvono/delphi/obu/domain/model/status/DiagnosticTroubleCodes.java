/*
 * A plain holder whose one list field callers read and replace directly.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The trouble codes the cloud holds for one vehicle.
 */
public class DiagnosticTroubleCodes implements Resource {

    /**
     * Starts empty, so the no-argument constructor never leaves it null; the other constructor
     * keeps whatever list it gets, null included.
     */
    public List<DiagnosticTroubleCode> list = new ArrayList<DiagnosticTroubleCode>();

    public DiagnosticTroubleCodes() {
    }

    public DiagnosticTroubleCodes(List<DiagnosticTroubleCode> list) {
        this.list = list;
    }
}
