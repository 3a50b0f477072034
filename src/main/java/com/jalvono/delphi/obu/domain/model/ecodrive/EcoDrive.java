package com.jalvono.delphi.obu.domain.model.ecodrive;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.Date;
import java.util.List;

/**
 * A vehicle's eco-drive summary for a period: the score with its trend and goodness band, the
 * distance, time and trips driven, the category scores, the score history and the scored trips.
 */
public class EcoDrive implements Resource {

    public float score;

    public EcoDriveTypes.TrendTypes trend;

    public EcoDriveTypes.GoodnessTypes goodness;

    public double distKm;

    public Date startDate;

    public Date endDate;

    public Date lastModified;

    public double timeHrs;

    public int tripCount;

    public float scoreHistoryMean;

    public List<EcoDriveCategory> categories;

    public List<EcoDriveScore> scoreHistory;

    public List<EcoDriveTrip> trips;

    public EcoDrive() {
    }
}
