package com.jalvono.delphi.obu.domain.model.keyfob.keyless;

import java.io.Serializable;

/**
 * A keyfob command as it is sent: the label function the OBU knows it by, the payload it replays
 * (Base64) and the generalized command (one of the six keyfob buttons) the label stands for.
 * Serializable: the command table keeps it as serialized bytes.
 */
public class KeylessRideCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The six keyfob buttons a label function can stand for. */
    public enum KeylessRideGeneralizedCommand {
        UNLOCK, LOCK, PANIC, TRUNK, REM_START, REM_START_STOP;

        /**
         * The command a label function stands for: the constant of that name, or the longest
         * constant the label starts with followed by "_" (so "UNLOCK_ALL" is UNLOCK and
         * "REM_START_STOP" stays REM_START_STOP); null when none fits.
         */
        public static KeylessRideGeneralizedCommand fromLabelFunction(String labelFunction) {
            if (labelFunction == null) {
                return null;
            }
            String label = labelFunction.trim().toUpperCase(java.util.Locale.US);
            KeylessRideGeneralizedCommand match = null;
            for (KeylessRideGeneralizedCommand command : values()) {
                if (label.equals(command.name())) {
                    return command;
                }
                if (label.startsWith(command.name() + "_")
                        && (match == null || command.name().length() > match.name().length())) {
                    match = command;
                }
            }
            return match;
        }
    }

    private final String commandLabelFunction;
    private final String commandPayloadBase64;
    private final KeylessRideGeneralizedCommand generalizedCommand;

    public KeylessRideCommand(String commandLabelFunction, String commandPayloadBase64) {
        this.commandLabelFunction = commandLabelFunction;
        this.commandPayloadBase64 = commandPayloadBase64;
        this.generalizedCommand = KeylessRideGeneralizedCommand.fromLabelFunction(commandLabelFunction);
    }

    public String getCommandLabelFunction() {
        return commandLabelFunction;
    }

    public String getCommandPayloadBase64() {
        return commandPayloadBase64;
    }

    public KeylessRideGeneralizedCommand getGeneralizedCommand() {
        return generalizedCommand;
    }

    @Override
    public String toString() {
        return commandLabelFunction;
    }
}
