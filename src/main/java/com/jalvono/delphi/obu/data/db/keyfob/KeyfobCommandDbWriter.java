package com.jalvono.delphi.obu.data.db.keyfob;

import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;

/**
 * Stores the keyless ride command in progress and its status; clear() forgets every command.
 */
public interface KeyfobCommandDbWriter {

    void save(String userId, String vid, String obuid, KeylessRideCommand keylessRideCommand, Integer status,
              Integer resultCode, boolean delete);

    void clear();
}
