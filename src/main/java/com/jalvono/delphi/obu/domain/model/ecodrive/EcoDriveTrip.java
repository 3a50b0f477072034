package com.jalvono.delphi.obu.domain.model.ecodrive;

import java.util.Date;
import java.util.List;

/**
 * The eco-drive score of one trip, with its category scores.
 */
public class EcoDriveTrip {

    public String tripId;

    public double distKm;

    public Date startTime;

    public Date endTime;

    public float score;

    public EcoDriveTypes.GoodnessTypes goodness;

    public List<EcoDriveCategory> categories;
}
