package com.jalvono.delphi.obu.domain.model.ecodrive;

/**
 * One eco-drive category score (for example braking or idling) of a vehicle or of a trip: the
 * category code, its goodness band, the all-time and the current score.
 */
public class EcoDriveCategory {

    /** category code; matches EcoDriveCategoryTypes typeId */
    public String code;

    public EcoDriveTypes.GoodnessTypes goodness;

    public float alltimeScore;

    public float currentScore;
}
