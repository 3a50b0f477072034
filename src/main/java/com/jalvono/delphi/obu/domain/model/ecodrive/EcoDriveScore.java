package com.jalvono.delphi.obu.domain.model.ecodrive;

import java.util.Date;

/**
 * One point of a vehicle's eco-drive score history.
 */
public class EcoDriveScore {

    public float score;

    public Date date;
}
