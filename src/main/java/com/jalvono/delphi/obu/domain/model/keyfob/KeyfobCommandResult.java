package com.jalvono.delphi.obu.domain.model.keyfob;

import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * The cloud's record of one keyfob command sent over the network: its id, the label function
 * sent, and the OBU's result code (0 when the vehicle carried the command out).
 */
public class KeyfobCommandResult implements Resource {

    public String commandId;

    public String labelFunction;

    public int resultCode;
}
