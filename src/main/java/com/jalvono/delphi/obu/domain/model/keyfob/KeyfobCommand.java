package com.jalvono.delphi.obu.domain.model.keyfob;

/**
 * One keyfob command an OBU supports: its label function (for example "UNLOCK" or
 * "REM_START_STOP") and the command payload the OBU replays, Base64-encoded.
 */
public class KeyfobCommand {

    public String labelFunction;

    public String commandPayloadBase64;

    public KeyfobCommand() {
    }

    public KeyfobCommand(String labelFunction, String commandPayloadBase64) {
        this.labelFunction = labelFunction;
        this.commandPayloadBase64 = commandPayloadBase64;
    }
}
