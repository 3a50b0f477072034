package com.jalvono.delphi.obu.cloud;

import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Cloud stand-in (test code, not part of the app): the location area's cloud routes. Geofences
 * of the user's vehicles ("geofences": geofenceID, vehicleID, enabled, name, type CIRCLE or
 * POLYGON, radiusMeters, outline [{latitude, longitude}]) listed, read, added, replaced and
 * deleted, with the cloud's rules: a name is required (E-30001), a vehicle has at most
 * settings.maxGeofencesPerVehicle of them (default 6, E-30002), a circle has one centre and a
 * radius above 0 and a polygon at least three corners (E-30003). The latest location an OBU
 * reported ("vehicleLocations" entry with the greatest timestamp). Live tracking per vehicle
 * ("liveTracking": vehicleID, enabled, durationSeconds, startTime ms, updateIntervalSeconds):
 * started for 1 to settings.liveTrackingMaxSeconds (default 3600, else E-30004) or stopped, and
 * read back with the time left (it ends by itself when none is left) and the vehicle's latest
 * position. A vehicle, OBU or geofence that is not the signed-in user's is not found (404).
 */
final class LocationRoutes implements Cloud.Routes {

    private static final int DEFAULT_MAX_GEOFENCES = 6;
    private static final int DEFAULT_LIVE_TRACKING_MAX_SECONDS = 3600;
    private static final int DEFAULT_LIVE_TRACKING_INTERVAL_SECONDS = 15;

    @Override
    public void register(Cloud cloud) {
        cloud.on("GET", "GeofencesGetResourcePath", this::geofences);
        cloud.on("GET", "GeofenceGetResourcePath", this::geofence);
        cloud.on("POST", "GeofenceAddResourcePath", this::addGeofence);
        cloud.on("PUT", "GeofenceUpdateResourcePath", this::updateGeofence);
        cloud.on("DELETE", "GeofenceDeleteResourcePath", this::deleteGeofence);
        cloud.on("GET", "LatestVehicleLocationGetResourcePath", this::latestLocation);
        cloud.on("GET", "LiveTrackingStateGetResourcePath", this::liveTrackingState);
        cloud.on("PUT", "LiveTrackingStateUpdateResourcePath", this::updateLiveTrackingState);
    }

    // ---- geofences

    private Reply geofences(Call call) {
        JsonObject vehicle = ownedVehicle(call);
        JsonObject answer = new JsonObject();
        answer.add("geofences", Json.copies(call.store().where("geofences", "vehicleID", Json.str(vehicle, "vehicleID"))));
        return Reply.ok(answer);
    }

    private Reply geofence(Call call) {
        return Reply.ok(Json.copy(ownedGeofence(call, ownedVehicle(call))));
    }

    private Reply addGeofence(Call call) {
        JsonObject vehicle = ownedVehicle(call);
        String vehicleId = Json.str(vehicle, "vehicleID");
        JsonObject sent = call.bodyObject();
        long max = Json.lng(call.store().settings(), "maxGeofencesPerVehicle", DEFAULT_MAX_GEOFENCES);
        if (call.store().where("geofences", "vehicleID", vehicleId).size() >= max) {
            return Reply.error(400, "E-30002");
        }
        JsonObject geofence = validGeofence(sent, keepsGcj02(call));
        geofence.addProperty("geofenceID", call.store().nextId("geofences", "geofenceID"));
        geofence.addProperty("vehicleID", Long.parseLong(vehicleId));
        call.store().add("geofences", geofence);
        return Reply.ok(Json.copy(geofence));
    }

    private Reply updateGeofence(Call call) {
        JsonObject vehicle = ownedVehicle(call);
        JsonObject stored = ownedGeofence(call, vehicle);
        JsonObject replacement = validGeofence(call.bodyObject(), keepsGcj02(call));
        for (String member : new String[] {"enabled", "name", "type", "radiusMeters", "outline"}) {
            stored.add(member, replacement.get(member));
        }
        return Reply.ok(Json.copy(stored));
    }

    private Reply deleteGeofence(Call call) {
        JsonObject vehicle = ownedVehicle(call);
        call.store().remove("geofences", ownedGeofence(call, vehicle));
        return Reply.ok();
    }

    /**
     * The members of a sent geofence the cloud keeps, checked against its rules. The app sends
     * outlines in WGS-84; for a user of the Baidu map provider the cloud keeps them in GCJ-02.
     */
    private static JsonObject validGeofence(JsonObject sent, boolean gcj02) {
        String name = Json.str(sent, "name");
        if (name == null || name.trim().isEmpty()) {
            throw Reply.error(400, "E-30001").abort();
        }
        String type = Json.str(sent, "type");
        long radius = Json.lng(sent, "radiusMeters", 0);
        JsonArray outline = new JsonArray();
        for (JsonElement point : Json.arr(sent, "outline")) {
            JsonObject p = point.isJsonObject() ? point.getAsJsonObject() : null;
            if (p == null || !isCoordinate(p, "latitude", 90) || !isCoordinate(p, "longitude", 180)) {
                throw Reply.error(400, "E-30003").abort();
            }
            JsonObject kept = new JsonObject();
            kept.add("latitude", p.get("latitude"));
            kept.add("longitude", p.get("longitude"));
            if (gcj02) {
                double[] gcj = LocationClient.wgsToGcj(p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
                kept.addProperty("latitude", gcj[0]);
                kept.addProperty("longitude", gcj[1]);
            }
            outline.add(kept);
        }
        boolean validCircle = "CIRCLE".equals(type) && outline.size() == 1 && radius > 0;
        boolean validPolygon = "POLYGON".equals(type) && outline.size() >= 3;
        if (!validCircle && !validPolygon) {
            throw Reply.error(400, "E-30003").abort();
        }
        JsonObject geofence = new JsonObject();
        geofence.addProperty("enabled", Json.bool(sent, "enabled", true));
        geofence.addProperty("name", name.trim());
        geofence.addProperty("type", type);
        geofence.addProperty("radiusMeters", validCircle ? radius : 0);
        geofence.add("outline", outline);
        return geofence;
    }

    /** True for a user of the Baidu map provider (the user's own, else the tenant's). */
    private static boolean keepsGcj02(Call call) {
        String provider = Json.str(call.user(), "mapProvider");
        return "Baidu".equals(provider != null ? provider : Json.str(LoginRoutes.tenantOf(call.store(), call.user()), "mapProvider"));
    }

    private static boolean isCoordinate(JsonObject point, String member, double limit) {
        JsonElement value = point.get(member);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            return false;
        }
        double degrees = value.getAsDouble();
        return degrees >= -limit && degrees <= limit;
    }

    private static JsonObject ownedGeofence(Call call, JsonObject vehicle) {
        for (JsonObject geofence : call.store().where("geofences", "vehicleID", Json.str(vehicle, "vehicleID"))) {
            if (Json.matches(geofence, "geofenceID", call.param("geofenceId"))) {
                return geofence;
            }
        }
        throw Reply.status(404).abort();
    }

    // ---- locations

    private Reply latestLocation(Call call) {
        JsonObject vehicle = ownedVehicle(call);
        JsonObject obu = call.store().find("obus", "obuID", call.param("obuId"));
        if (obu == null || !Json.matches(obu, "userID", call.userId())
                || !Json.matches(vehicle, "connectedDeviceID", call.param("obuId"))) {
            return Reply.status(404);
        }
        JsonObject latest = latestLocationOf(call.store(), Json.str(vehicle, "vehicleID"));
        return latest == null ? Reply.status(404) : Reply.ok(Json.copy(latest));
    }

    /** The vehicle's "vehicleLocations" entry with the greatest timestamp (epoch ms), or null. */
    static JsonObject latestLocationOf(Store store, String vehicleId) {
        JsonObject latest = null;
        for (JsonObject location : store.where("vehicleLocations", "vehicleID", vehicleId)) {
            if (latest == null || Json.lng(location, "timestamp", 0) > Json.lng(latest, "timestamp", 0)) {
                latest = location;
            }
        }
        return latest;
    }

    // ---- live tracking

    private Reply liveTrackingState(Call call) {
        JsonObject vehicle = ownedVehicle(call);
        return Reply.ok(state(call.store(), vehicle, liveTrackingOf(call.store(), vehicle)));
    }

    private Reply updateLiveTrackingState(Call call) {
        JsonObject vehicle = ownedVehicle(call);
        JsonObject sent = call.bodyObject();
        JsonObject tracking = liveTrackingOf(call.store(), vehicle);
        boolean enabled = Json.bool(sent, "enabled", false);
        if (enabled) {
            long duration = Json.lng(sent, "durationSeconds", 0);
            long max = Json.lng(call.store().settings(), "liveTrackingMaxSeconds", DEFAULT_LIVE_TRACKING_MAX_SECONDS);
            if (duration < 1 || duration > max) {
                return Reply.error(400, "E-30004");
            }
            tracking.addProperty("durationSeconds", duration);
            tracking.addProperty("startTime", System.currentTimeMillis());
            tracking.addProperty("updateIntervalSeconds", Json.lng(call.store().settings(),
                    "liveTrackingIntervalSeconds", DEFAULT_LIVE_TRACKING_INTERVAL_SECONDS));
        }
        tracking.addProperty("enabled", enabled);
        return Reply.ok(state(call.store(), vehicle, tracking));
    }

    /** The vehicle's live tracking entry, added (not running) when it has none. */
    private static JsonObject liveTrackingOf(Store store, JsonObject vehicle) {
        String vehicleId = Json.str(vehicle, "vehicleID");
        JsonObject tracking = store.find("liveTracking", "vehicleID", vehicleId);
        if (tracking == null) {
            tracking = new JsonObject();
            tracking.addProperty("vehicleID", Long.parseLong(vehicleId));
            tracking.addProperty("enabled", false);
            tracking.addProperty("durationSeconds", 0);
            tracking.addProperty("startTime", 0);
            tracking.addProperty("updateIntervalSeconds", Json.lng(store.settings(),
                    "liveTrackingIntervalSeconds", DEFAULT_LIVE_TRACKING_INTERVAL_SECONDS));
            store.add("liveTracking", tracking);
        }
        return tracking;
    }

    /**
     * The LiveTrackingState wire shape: time left rounded up to whole seconds (tracking with none
     * left ends), and the vehicle's latest position with its speed and heading.
     */
    private static JsonObject state(Store store, JsonObject vehicle, JsonObject tracking) {
        long remaining = 0;
        if (Json.bool(tracking, "enabled", false)) {
            long endTime = Json.lng(tracking, "startTime", 0) + Json.lng(tracking, "durationSeconds", 0) * 1000L;
            remaining = Math.max(0, (endTime - System.currentTimeMillis() + 999) / 1000);
            if (remaining == 0) {
                tracking.addProperty("enabled", false);
            }
        }
        JsonObject state = new JsonObject();
        state.add("vehicleID", vehicle.get("vehicleID"));
        state.addProperty("enabled", Json.bool(tracking, "enabled", false));
        state.addProperty("durationSeconds", Json.lng(tracking, "durationSeconds", 0));
        state.addProperty("remainingSeconds", remaining);
        state.addProperty("updateIntervalSeconds", Json.lng(tracking, "updateIntervalSeconds", 0));
        JsonObject latest = latestLocationOf(store, Json.str(vehicle, "vehicleID"));
        if (latest != null) {
            state.add("latitude", latest.get("latitude"));
            state.add("longitude", latest.get("longitude"));
            state.addProperty("speed", Math.round(number(latest, "speed")));
            state.addProperty("heading", number(latest, "heading"));
            state.addProperty("locationTimestamp", Json.lng(latest, "timestamp", 0));
        }
        return state;
    }

    private static double number(JsonObject object, String member) {
        JsonElement value = object.get(member);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    // ---- ownership

    /** The {vehicleId} of the path when it is one of the signed-in user's vehicles, else 404. */
    private static JsonObject ownedVehicle(Call call) {
        List<JsonObject> vehicles = call.store().where("vehicles", "vehicleID", call.param("vehicleId"));
        for (JsonObject vehicle : vehicles) {
            if (Json.matches(vehicle, "userID", call.userId())) {
                return vehicle;
            }
        }
        throw Reply.status(404).abort();
    }
}
