package com.jalvono.delphi.obu.data.db.ecodrive;

import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategoryTypes;

/**
 * Stores the eco drive category types.
 */
public interface EcoDriveCategoryTypeDbWriter {

    void save(EcoDriveCategoryTypes ecoDriveCategoryTypes, boolean deleteFirst);
}
