package com.jalvono.delphi.obu.data.db.ecodrive;

import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;

/**
 * Stores a vehicle's eco drive data: the whole report, or only the score of the summary.
 */
public interface EcoDriveDbWriter {

    void save(String vehicleId, EcoDrive ecoDrive, boolean firstDeleteAll);

    void saveEcoDriveScore(String vehicleId, EcoDrive ecoDrive);
}
