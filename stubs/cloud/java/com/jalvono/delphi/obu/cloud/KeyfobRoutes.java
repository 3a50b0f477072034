package com.jalvono.delphi.obu.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Cloud stand-in (test code, not part of the app): the keyfob area's routes: the keyfob commands
 * an OBU supports, keyfob commands sent over the network, and the mobile devices paired with an
 * OBU over Bluetooth (list, authorize, unpair) with the OBU's Bluetooth radio switch.
 * Data: "keyfobSupportedCommands" (obuID, labelFunction, commandPayloadBase64), "obuStates"
 * (obuID, online: false for an OBU out of reach), "pairedDevices" (obuID, friendlyName,
 * bluetoothDeviceAddressBase64, authorized, startingCount, cipher), "obuBluetooth"; commands sent
 * are recorded in "keyfobCommandsSent". Seed: stubs/cloud/seed-keyfob.json.
 */
public final class KeyfobRoutes implements Cloud.Routes {

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(Cloud cloud) {
        cloud.on("GET", "KeyfobSupportedCommandsResourcePath", this::supportedCommands);
        cloud.on("POST", "KeyfobCommandResourcePath", this::sendCommand);
        cloud.on("GET", "PairedDevicesResourcePath", this::pairedDevices);
        cloud.on("PUT", "PairedDeviceAuthorizationResourcePath", this::authorize);
        cloud.on("DELETE", "PairedDeviceResourcePath", this::unpair);
        cloud.on("PUT", "BluetoothStatusResourcePath", this::bluetoothStatus);
    }

    /**
     * The user's vehicle of the path with the OBU of the path fitted in it, else 404 (an unknown
     * vehicle, another user's, or another OBU).
     */
    static JsonObject fittedVehicle(Call call) {
        JsonObject vehicle = call.store().find("vehicles", "vehicleID", call.param("vehicleId"));
        if (vehicle == null || !Json.matches(vehicle, "userID", call.userId())
                || !Json.matches(vehicle, "connectedDeviceID", call.param("obuId"))) {
            throw Reply.status(404).abort();
        }
        return vehicle;
    }

    /** The user's OBU of the path, else 404. */
    static JsonObject ownObu(Call call) {
        JsonObject obu = call.store().find("obus", "obuID", call.param("obuId"));
        if (obu == null || !Json.matches(obu, "userID", call.userId())) {
            throw Reply.status(404).abort();
        }
        return obu;
    }

    /** 200 {userId, vehicleId, obuId, keyfobCommands: [{labelFunction, commandPayloadBase64}]}. */
    private Reply supportedCommands(Call call) {
        fittedVehicle(call);
        JsonArray commands = new JsonArray();
        for (JsonObject command : call.store().where("keyfobSupportedCommands", "obuID", call.param("obuId"))) {
            JsonObject item = new JsonObject();
            item.addProperty("labelFunction", Json.str(command, "labelFunction"));
            item.addProperty("commandPayloadBase64", Json.str(command, "commandPayloadBase64"));
            commands.add(item);
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("userId", call.param("userId"));
        detail.addProperty("vehicleId", call.param("vehicleId"));
        detail.addProperty("obuId", call.param("obuId"));
        detail.add("keyfobCommands", commands);
        return Reply.ok(detail);
    }

    /**
     * Body {labelFunction, commandPayloadBase64}: a command the OBU supports, with its payload,
     * else 400 (E-99999). An OBU out of reach ("obuStates" online false) → 504 (E-99999).
     * Success: the command is recorded and 200 {commandId, labelFunction, resultCode: 0}.
     */
    private Reply sendCommand(Call call) {
        JsonObject vehicle = fittedVehicle(call);
        String label = call.require("labelFunction");
        String payload = Json.str(call.bodyObject(), "commandPayloadBase64");
        Store store = call.store();
        boolean supported = false;
        for (JsonObject command : store.where("keyfobSupportedCommands", "obuID", call.param("obuId"))) {
            supported |= label.equals(Json.str(command, "labelFunction"))
                    && Json.matches(command, "commandPayloadBase64", payload);
        }
        if (!supported) {
            return Reply.error(400, "E-99999");
        }
        JsonObject state = store.find("obuStates", "obuID", call.param("obuId"));
        if (state != null && !Json.bool(state, "online", true)) {
            return Reply.error(504, "E-99999");
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("commandId", String.valueOf(store.nextId("keyfobCommandsSent", "commandId")));
        sent.addProperty("userID", call.userId());
        sent.add("vehicleID", vehicle.get("vehicleID"));
        sent.addProperty("obuID", call.param("obuId"));
        sent.addProperty("labelFunction", label);
        sent.addProperty("commandPayloadBase64", payload);
        sent.addProperty("timestamp", System.currentTimeMillis());
        sent.addProperty("resultCode", 0);
        store.add("keyfobCommandsSent", sent);

        JsonObject result = new JsonObject();
        result.add("commandId", sent.get("commandId"));
        result.addProperty("labelFunction", label);
        result.addProperty("resultCode", 0);
        return Reply.ok(result);
    }

    /** 200 {userId, obuId, pairedDevices: [...]} for the user's OBU. */
    private Reply pairedDevices(Call call) {
        ownObu(call);
        JsonArray devices = new JsonArray();
        for (JsonObject device : call.store().where("pairedDevices", "obuID", call.param("obuId"))) {
            devices.add(wire(call, device));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", call.param("userId"));
        answer.addProperty("obuId", call.param("obuId"));
        answer.add("pairedDevices", devices);
        return Reply.ok(answer);
    }

    /**
     * Body: the device (bluetoothDeviceAddressBase64 required); it must be paired with the OBU,
     * else 404. The device gets a new random 16-byte cipher key and a random starting count, and
     * is answered authorized with both.
     */
    private Reply authorize(Call call) {
        ownObu(call);
        JsonObject device = pairedDevice(call, call.require("bluetoothDeviceAddressBase64"));
        byte[] key = new byte[16];
        random.nextBytes(key);
        device.addProperty("authorized", true);
        device.addProperty("cipher", Base64.getEncoder().encodeToString(key));
        device.addProperty("startingCount", 1 + random.nextInt(1 << 20));
        return Reply.ok(wire(call, device));
    }

    /** Query address: the device's Base64 address; it is unpaired (200), or 404 when not paired. */
    private Reply unpair(Call call) {
        ownObu(call);
        call.store().remove("pairedDevices", pairedDevice(call, call.param("address")));
        return Reply.ok();
    }

    /** Body {bluetoothEnabled}: the OBU's radio switch is stored and answered. */
    private Reply bluetoothStatus(Call call) {
        ownObu(call);
        JsonObject body = call.bodyObject();
        if (!body.has("bluetoothEnabled")) {
            return Reply.status(400);
        }
        Store store = call.store();
        JsonObject status = store.find("obuBluetooth", "obuID", call.param("obuId"));
        if (status == null) {
            status = store.add("obuBluetooth", new JsonObject());
            status.addProperty("obuID", call.param("obuId"));
        }
        status.addProperty("bluetoothEnabled", Json.bool(body, "bluetoothEnabled", false));
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", call.param("userId"));
        answer.addProperty("obuId", call.param("obuId"));
        answer.addProperty("bluetoothEnabled", Json.bool(status, "bluetoothEnabled", false));
        return Reply.ok(answer);
    }

    private static JsonObject pairedDevice(Call call, String address) {
        for (JsonObject device : call.store().where("pairedDevices", "obuID", call.param("obuId"))) {
            if (Json.matches(device, "bluetoothDeviceAddressBase64", address)) {
                return device;
            }
        }
        throw Reply.status(404).abort();
    }

    /** The ExtendedPairedDevice wire shape of a stored device. */
    private static JsonObject wire(Call call, JsonObject device) {
        JsonObject wire = new JsonObject();
        wire.addProperty("userId", call.param("userId"));
        wire.addProperty("obuId", Json.str(device, "obuID"));
        wire.addProperty("friendlyName", Json.str(device, "friendlyName"));
        wire.addProperty("bluetoothDeviceAddressBase64", Json.str(device, "bluetoothDeviceAddressBase64"));
        boolean authorized = Json.bool(device, "authorized", false);
        wire.addProperty("authorized", authorized);
        if (authorized) {
            wire.addProperty("startingCount", Json.lng(device, "startingCount", 0));
            wire.addProperty("cipher", Json.str(device, "cipher"));
        }
        return wire;
    }
}
