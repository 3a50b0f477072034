/*
 * Converts a list of trouble codes into display items, one per code in the same order. The context
 * and time format are passed through unchanged to every item.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VehicleHealthMapper {
    /**
     * The input list must be non-null, since the for-each loop dereferences it. An empty list
     * gives an empty result.
     */
    public static List<VehicleHealthFormatted> getFormattedHealth(Context context, String timeFormat, List<DiagnosticTroubleCode> diagnosticTroubleCodes) {
        List<VehicleHealthFormatted> returnList = new ArrayList<>();
        for (DiagnosticTroubleCode diagnosticTroubleCode : diagnosticTroubleCodes) {
            // Uses the code as the title when no title is set, so a null title with code "X1"
            // gives the title "X1".
            String title = diagnosticTroubleCode.title != null ? diagnosticTroubleCode.title : diagnosticTroubleCode.code;
            VehicleHealthFormatted item =
                    new VehicleHealthFormatted(context,
                            timeFormat,
                            diagnosticTroubleCode.cleared,
                            diagnosticTroubleCode.code,
                            diagnosticTroubleCode.description,
                            diagnosticTroubleCode.dtcId, new Date(diagnosticTroubleCode.timestamp),
                            title,
                            diagnosticTroubleCode.viewed);
            returnList.add(item);
        }
        return returnList;
    }
}
