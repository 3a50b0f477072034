/*
 * Aggregates one vehicle's current state as read from JSON: engine status, location, recent trips,
 * trouble codes, data masks, identification, alerts, and the eco-drive score, trend and goodness.
 * The @SerializedName annotations map JSON keys such as "vehicleID" and "recentTrips" onto these
 * field names.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTypes;

import java.util.List;

public class VehicleSnapshot implements Resource {

    @SerializedName("vehicleID")
    public int vehicleId;
    /**
     * A boxed Integer, so it stays null when the id is absent, unlike the primitive vehicleId,
     * which defaults to 0.
     */
    @SerializedName("connectedDeviceID")
    public Integer connectedDeviceId;
    public Obu connectedDevice;
    public VehicleEngineStatus vehicleEngineStatus;
    public VehicleLocation vehicleLocation;
    @SerializedName("recentTrips")
    public List<RecentTrip> recentTripList;
    @SerializedName("diagnosticTroubleCodes")
    public List<DiagnosticTroubleCode> diagnosticTroubleCodeList;
    @SerializedName("dataMasks")
    public List<DataMask> dataMaskList;
    public VehicleIdentification vehicleIdentification;
    /**
     * Read from the JSON key "dtcVersion", the same key that DTCDefinitions reads into its
     * dtcVersion field.
     */
    @SerializedName("dtcVersion")
    public int dtcCatalogVersion;
    @SerializedName("vehicleAlerts")
    public List<VehicleAlert> vehicleAlerts;
    public float ecoDriveScore;
    public EcoDriveTypes.TrendTypes ecoDriveTrend;
    public EcoDriveTypes.GoodnessTypes ecoDriveGoodness;

}
