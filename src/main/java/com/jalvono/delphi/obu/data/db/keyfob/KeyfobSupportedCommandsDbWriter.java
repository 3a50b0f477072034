package com.jalvono.delphi.obu.data.db.keyfob;

import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobSupportedCommandsDetail;

/**
 * Stores the keyless ride commands an OBU supports.
 */
public interface KeyfobSupportedCommandsDbWriter {

    void deleteAll(String obuId);

    void save(KeyfobSupportedCommandsDetail commands, boolean deleteExistingRecords);
}
