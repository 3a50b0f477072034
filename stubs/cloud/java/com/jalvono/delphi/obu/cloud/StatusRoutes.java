package com.jalvono.delphi.obu.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Cloud stand-in (test code, not part of the app): the status area's routes: a vehicle's
 * snapshot (engine status, location, trips, trouble codes, alerts, data masks, identification),
 * requests passed to the vehicle's OBU ("Snapshot", "ScanDTC") and their polling, trouble codes
 * and their catalog, clearing codes, the odometer, alerts and clearing them, trip pages and trip
 * breadcrumbs, and the driver-score sign-on token. Data: collections "vehicleStatus",
 * "dataMasks", "dtcs", "pendingDtcs" (codes the OBU finds on its next scan), "dtcDefinitions",
 * "alerts", "trips", "breadcrumbs", "vehicleRequests", with the "vehicles", "obus" and
 * "vehicleLocations" of the login seed; settings "dtcVersion", "vehicleRequestPolls" (polls a
 * request stays pending) and "snapshotTrips" (trips in a snapshot). An OBU with "online": false
 * does not answer: its requests fail on the next poll with 504 and E-40002; a vehicle without an
 * OBU gets 400 and E-40001. Times are epoch milliseconds.
 */
final class StatusRoutes implements Cloud.Routes {

    static final String NO_OBU = "E-40001";
    static final String OBU_NOT_ANSWERING = "E-40002";

    private static final int DEFAULT_SNAPSHOT_TRIPS = 10;
    private static final int MAX_TRIP_PAGE = 50;

    @Override
    public void register(Cloud cloud) {
        cloud.on("GET", "VehicleInfoGetResourcePath", this::snapshot);
        cloud.on("POST", "VehicleRequestsResourcePath", this::createRequest);
        cloud.on("GET", "VehicleRequestResourcePath", this::pollRequest);
        cloud.on("GET", "DtcGetResourcePath", this::troubleCodes);
        cloud.on("DELETE", "DtcDeleteResourcePath", this::clearTroubleCodes);
        cloud.on("GET", "GetDtcDefinitionsResourcePath", this::troubleCodeDefinitions);
        cloud.on("PUT", "UpdateOdometerMilesResourcePath", this::updateOdometer);
        cloud.on("GET", "VehicleAlertsResourcePath", this::alerts);
        cloud.on("POST", "VehicleAlertsClearResourcePath", this::clearAlerts);
        cloud.on("GET", "RecentTripsResourcePath", this::trips);
        cloud.on("GET", "TripBreadcrumbsResourcePath", this::breadcrumbs);
        cloud.on("POST", "GenerateIvoxSSOTokenResourcePath", this::ssoToken);
    }

    // ---- snapshot

    /** The VehicleSnapshot of one of the user's vehicles. */
    private Reply snapshot(Call call) {
        Store store = call.store();
        JsonObject vehicle = ownedVehicle(call);
        String vehicleId = Json.str(vehicle, "vehicleID");

        JsonObject snapshot = new JsonObject();
        snapshot.addProperty("vehicleID", Json.lng(vehicle, "vehicleID", 0));
        JsonObject obu = obuOf(store, vehicle);
        if (obu != null) {
            snapshot.addProperty("connectedDeviceID", Json.lng(vehicle, "connectedDeviceID", 0));
            snapshot.add("connectedDevice", Json.copy(obu));
        }
        JsonObject status = store.find("vehicleStatus", "vehicleID", vehicleId);
        if (status != null) {
            JsonObject engineStatus = Json.copy(status);
            engineStatus.remove("vehicleID");
            // The eco-drive figures are those the eco-drive route computes from the scored trips.
            JsonObject ecoDrive = AccountRoutes.ecoDriveSummary(store, vehicleId);
            for (String eco : new String[] { "Score", "Trend", "Goodness" }) {
                engineStatus.remove("ecoDrive" + eco);
                if (ecoDrive != null) {
                    snapshot.add("ecoDrive" + eco, ecoDrive.get(eco.toLowerCase(Locale.ROOT)));
                }
            }
            snapshot.add("vehicleEngineStatus", engineStatus);
        }
        JsonObject location = LocationRoutes.latestLocationOf(store, vehicleId);
        if (location != null) {
            snapshot.add("vehicleLocation", Json.copy(location));
        }
        int tripCount = (int) Json.lng(store.settings(), "snapshotTrips", DEFAULT_SNAPSHOT_TRIPS);
        snapshot.add("recentTrips", tripPage(store, vehicleId, 0, tripCount));
        snapshot.add("diagnosticTroubleCodes", shownCodes(store, vehicleId));
        snapshot.add("dataMasks", withoutVehicleId(store.where("dataMasks", "vehicleID", vehicleId)));
        snapshot.add("vehicleIdentification", identification(vehicle));
        snapshot.addProperty("dtcVersion", Json.lng(store.settings(), "dtcVersion", 1));
        snapshot.add("vehicleAlerts", alertList(store, vehicleId));
        return Reply.ok(snapshot);
    }

    private static JsonObject identification(JsonObject vehicle) {
        JsonObject identification = new JsonObject();
        for (String member : new String[] { "vehicleID", "year", "make", "model", "vin", "nickname", "description",
                "friendlyName", "connectedDeviceID" }) {
            JsonElement value = vehicle.get(member);
            if (value != null) {
                identification.add(member, Json.copy(value));
            }
        }
        return identification;
    }

    // ---- requests to the vehicle's OBU

    /**
     * Body {"requestType": "Snapshot" | "ScanDTC"}. 200: the new request, PENDING (COMPLETE at
     * once when the "vehicleRequestPolls" setting is 0). 400 for another type; 400 E-40001 when
     * the vehicle has no OBU.
     */
    private Reply createRequest(Call call) {
        Store store = call.store();
        JsonObject vehicle = ownedVehicle(call);
        String requestType = call.require("requestType");
        if (!"Snapshot".equals(requestType) && !"ScanDTC".equals(requestType)) {
            return Reply.status(400);
        }
        if (obuOf(store, vehicle) == null) {
            return Reply.error(400, NO_OBU);
        }
        JsonObject request = new JsonObject();
        request.addProperty("requestId", store.nextId("vehicleRequests", "requestId"));
        request.addProperty("vehicleID", Json.lng(vehicle, "vehicleID", 0));
        request.addProperty("requestType", requestType);
        request.addProperty("state", "PENDING");
        request.addProperty("pollsLeft", Json.lng(store.settings(), "vehicleRequestPolls", 1));
        store.add("vehicleRequests", request);
        if (Json.lng(request, "pollsLeft", 0) <= 0) {
            carryOut(store, vehicle, request);
        }
        return Reply.ok(requestView(request));
    }

    /**
     * 200: the request's state; the OBU carries it out once it has been polled as often as the
     * setting says. 504 E-40002 (and the request is dropped) when the vehicle's OBU is offline;
     * 404 for an unknown request.
     */
    private Reply pollRequest(Call call) {
        Store store = call.store();
        JsonObject vehicle = ownedVehicle(call);
        JsonObject request = null;
        for (JsonObject candidate : store.where("vehicleRequests", "requestId", call.param("requestId"))) {
            if (Json.matches(candidate, "vehicleID", Json.str(vehicle, "vehicleID"))) {
                request = candidate;
            }
        }
        if (request == null) {
            return Reply.status(404);
        }
        if (!"COMPLETE".equals(Json.str(request, "state"))) {
            JsonObject obu = obuOf(store, vehicle);
            if (obu == null || !Json.bool(obu, "online", true)) {
                store.remove("vehicleRequests", request);
                return Reply.error(504, OBU_NOT_ANSWERING);
            }
            long pollsLeft = Json.lng(request, "pollsLeft", 0) - 1;
            request.addProperty("pollsLeft", pollsLeft);
            if (pollsLeft <= 0) {
                carryOut(store, vehicle, request);
            }
        }
        return Reply.ok(requestView(request));
    }

    /**
     * What the OBU does: a snapshot reports the vehicle where it is now (its latest location,
     * observed now); a scan reports the codes it finds (the vehicle's pending codes become its
     * codes).
     */
    private static void carryOut(Store store, JsonObject vehicle, JsonObject request) {
        String vehicleId = Json.str(vehicle, "vehicleID");
        long now = System.currentTimeMillis();
        if ("Snapshot".equals(Json.str(request, "requestType"))) {
            JsonObject latest = LocationRoutes.latestLocationOf(store, vehicleId);
            if (latest != null) {
                JsonObject observed = Json.copy(latest);
                observed.addProperty("timestamp", now);
                store.add("vehicleLocations", observed);
            }
        } else {
            for (JsonObject pending : store.where("pendingDtcs", "vehicleID", vehicleId)) {
                JsonObject code = Json.copy(pending);
                code.addProperty("troubleCodeId", store.nextId("dtcs", "troubleCodeId"));
                code.addProperty("dtcID", store.nextId("dtcs", "dtcID"));
                code.addProperty("timestamp", now);
                code.addProperty("cleared", false);
                code.addProperty("viewed", false);
                store.add("dtcs", code);
                store.remove("pendingDtcs", pending);
            }
        }
        request.addProperty("state", "COMPLETE");
    }

    private static JsonObject requestView(JsonObject request) {
        JsonObject view = new JsonObject();
        view.addProperty("requestId", Json.lng(request, "requestId", 0));
        view.addProperty("requestType", Json.str(request, "requestType"));
        view.addProperty("state", Json.str(request, "state"));
        return view;
    }

    // ---- trouble codes

    /** 200: {"list": the vehicle's codes not cleared}. */
    private Reply troubleCodes(Call call) {
        JsonObject vehicle = ownedVehicle(call);
        JsonObject codes = new JsonObject();
        codes.add("list", shownCodes(call.store(), Json.str(vehicle, "vehicleID")));
        return Reply.ok(codes);
    }

    /**
     * mode=deleteDTCDisplay: the codes are marked cleared (no longer shown). mode=deleteDTCVehicle:
     * the OBU clears them in the vehicle, so they are gone (400 E-40001 without an OBU, 504
     * E-40002 when it is offline). 400 for another mode.
     */
    private Reply clearTroubleCodes(Call call) {
        Store store = call.store();
        JsonObject vehicle = ownedVehicle(call);
        String vehicleId = Json.str(vehicle, "vehicleID");
        String mode = call.param("deleteMode");
        if ("deleteDTCDisplay".equals(mode)) {
            for (JsonObject code : store.where("dtcs", "vehicleID", vehicleId)) {
                code.addProperty("cleared", true);
            }
            return Reply.ok();
        }
        if ("deleteDTCVehicle".equals(mode)) {
            JsonObject obu = obuOf(store, vehicle);
            if (obu == null) {
                return Reply.error(400, NO_OBU);
            }
            if (!Json.bool(obu, "online", true)) {
                return Reply.error(504, OBU_NOT_ANSWERING);
            }
            store.removeWhere("dtcs", "vehicleID", vehicleId);
            return Reply.ok();
        }
        return Reply.status(400);
    }

    /** The DTCDefinitions of the locale (those of "en-US" when it has none). */
    private Reply troubleCodeDefinitions(Call call) {
        Store store = call.store();
        String language = call.param("locale");
        List<JsonObject> definitions = store.where("dtcDefinitions", "language", language);
        if (definitions.isEmpty()) {
            definitions = store.where("dtcDefinitions", "language", "en-US");
        }
        JsonArray dtcs = new JsonArray();
        for (JsonObject definition : definitions) {
            JsonObject dtc = new JsonObject();
            dtc.addProperty("code", Json.str(definition, "code"));
            dtc.addProperty("title", Json.str(definition, "title"));
            dtcs.add(dtc);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("language", language);
        answer.addProperty("dtcVersion", Json.lng(store.settings(), "dtcVersion", 1));
        answer.add("dtcs", dtcs);
        return Reply.ok(answer);
    }

    private static JsonArray shownCodes(Store store, String vehicleId) {
        JsonArray codes = new JsonArray();
        for (JsonObject code : store.where("dtcs", "vehicleID", vehicleId)) {
            if (!Json.bool(code, "cleared", false)) {
                JsonObject shown = Json.copy(code);
                shown.remove("vehicleID");
                codes.add(shown);
            }
        }
        return codes;
    }

    // ---- odometer

    /**
     * Body {"odometer": "12345.6"} (miles, as the app sends it, a string). 200: the vehicle's
     * engine status with the new odometer, its dates as ISO-8601 text. 400 for a value that is
     * not a number or is negative.
     */
    private Reply updateOdometer(Call call) {
        Store store = call.store();
        JsonObject vehicle = ownedVehicle(call);
        double miles;
        try {
            miles = Double.parseDouble(call.require("odometer").trim());
        } catch (NumberFormatException e) {
            return Reply.status(400);
        }
        if (miles < 0 || Double.isNaN(miles) || Double.isInfinite(miles)) {
            return Reply.status(400);
        }
        String vehicleId = Json.str(vehicle, "vehicleID");
        JsonObject status = store.find("vehicleStatus", "vehicleID", vehicleId);
        if (status == null) {
            status = new JsonObject();
            status.addProperty("vehicleID", Json.lng(vehicle, "vehicleID", 0));
            store.add("vehicleStatus", status);
        }
        status.addProperty("odometer", miles);
        JsonObject answer = Json.copy(status);
        answer.remove("vehicleID");
        for (String eco : new String[] { "ecoDriveScore", "ecoDriveTrend", "ecoDriveGoodness" }) {
            answer.remove(eco);
        }
        if (answer.has("lastFillupDate")) {
            answer.addProperty("lastFillupDate", iso(Json.lng(answer, "lastFillupDate", 0)));
        }
        return Reply.ok(answer);
    }

    // ---- alerts

    /** 200: {"list": the vehicle's alerts, newest first}. */
    private Reply alerts(Call call) {
        JsonObject vehicle = ownedVehicle(call);
        JsonObject alerts = new JsonObject();
        alerts.add("list", alertList(call.store(), Json.str(vehicle, "vehicleID")));
        return Reply.ok(alerts);
    }

    /**
     * Body: VehicleAlerts, {"list": [alerts]}; the vehicle's alerts with those rowKeys are
     * removed. 200: {"list": the alerts left}. 400 when the list names no alert.
     */
    private Reply clearAlerts(Call call) {
        Store store = call.store();
        JsonObject vehicle = ownedVehicle(call);
        String vehicleId = Json.str(vehicle, "vehicleID");
        JsonArray toClear = Json.arr(call.bodyObject(), "list");
        if (toClear == null || toClear.size() == 0) {
            return Reply.status(400);
        }
        for (JsonElement element : toClear) {
            String rowKey = element.isJsonObject() ? Json.str(element.getAsJsonObject(), "rowKey") : null;
            for (JsonObject alert : store.where("alerts", "rowKey", rowKey)) {
                if (Json.matches(alert, "vehicleID", vehicleId)) {
                    store.remove("alerts", alert);
                }
            }
        }
        JsonObject alerts = new JsonObject();
        alerts.add("list", alertList(store, vehicleId));
        return Reply.ok(alerts);
    }

    private static JsonArray alertList(Store store, String vehicleId) {
        List<JsonObject> alerts = newestFirst(store.where("alerts", "vehicleID", vehicleId), "timestamp");
        JsonArray list = new JsonArray();
        for (JsonObject alert : alerts) {
            JsonObject shown = Json.copy(alert);
            shown.remove("vehicleID");
            shown.addProperty("vehicleId", Json.lng(alert, "vehicleID", 0));
            list.add(shown);
        }
        return list;
    }

    // ---- trips

    /**
     * Query before (0: no bound) and count (1 to 50, else 400). 200: {"list": at most count of
     * the vehicle's trips that started before that time, newest first}.
     */
    private Reply trips(Call call) {
        JsonObject vehicle = ownedVehicle(call);
        long before;
        int count;
        try {
            before = Long.parseLong(call.param("before"));
            count = Integer.parseInt(call.param("count"));
        } catch (NumberFormatException e) {
            return Reply.status(400);
        }
        if (count < 1 || count > MAX_TRIP_PAGE) {
            return Reply.status(400);
        }
        JsonObject page = new JsonObject();
        page.add("list", tripPage(call.store(), Json.str(vehicle, "vehicleID"), before, count));
        return Reply.ok(page);
    }

    private static JsonArray tripPage(Store store, String vehicleId, long before, int count) {
        List<JsonObject> trips = new ArrayList<JsonObject>();
        for (JsonObject trip : newestFirst(store.where("trips", "vehicleID", vehicleId), "startTime")) {
            if (before <= 0 || Json.lng(trip, "startTime", 0) < before) {
                trips.add(trip);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject trip : trips.subList(0, Math.min(count, trips.size()))) {
            JsonObject shown = Json.copy(trip);
            shown.remove("vehicleID");
            shown.addProperty("vehicleId", Json.lng(trip, "vehicleID", 0));
            page.add(shown);
        }
        return page;
    }

    /**
     * Query start and end (epoch ms; end before start: 400). 200: {"list": the vehicle's
     * breadcrumbs observed from start to end, oldest first}.
     */
    private Reply breadcrumbs(Call call) {
        JsonObject vehicle = ownedVehicle(call);
        long start;
        long end;
        try {
            start = Long.parseLong(call.param("startTime"));
            end = Long.parseLong(call.param("endTime"));
        } catch (NumberFormatException e) {
            return Reply.status(400);
        }
        if (end < start) {
            return Reply.status(400);
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject crumb : call.store().where("breadcrumbs", "vehicleID", Json.str(vehicle, "vehicleID"))) {
            long observed = Json.lng(crumb, "dateObserved", 0);
            if (observed >= start && observed <= end) {
                found.add(crumb);
            }
        }
        List<JsonObject> ordered = newestFirst(found, "dateObserved");
        Collections.reverse(ordered);
        JsonObject answer = new JsonObject();
        answer.add("list", withoutVehicleId(ordered));
        return Reply.ok(answer);
    }

    // ---- driver score sign-on

    /**
     * Body: {userId, delphiAppId, publicKey}. 200: the user's profile with a new "ssoToken", also
     * stored in the profile. 400 without a public key or app id.
     */
    private Reply ssoToken(Call call) {
        call.require("publicKey");
        String appId = call.require("delphiAppId");
        JsonObject profile = LoginRoutes.profileOf(call.user());
        long serial = Json.lng(profile, "ssoTokenSerial", 0) + 1;
        profile.addProperty("ssoTokenSerial", serial);
        String token = "ivox-" + call.userId() + "-" + serial + "-" + Integer.toHexString(appId.hashCode());
        profile.addProperty("ssoToken", token);
        JsonObject answer = Json.copy(profile);
        answer.remove("ssoTokenSerial");
        answer.addProperty("userID", call.userId());
        return Reply.ok(answer);
    }

    // ---- shared lookups

    /** The vehicle of the path, when it is the signed-in user's; 404 otherwise. */
    private static JsonObject ownedVehicle(Call call) {
        for (JsonObject vehicle : call.store().where("vehicles", "vehicleID", call.param("vehicleId"))) {
            if (Json.matches(vehicle, "userID", call.userId())) {
                return vehicle;
            }
        }
        throw Reply.status(404).abort();
    }

    /** The OBU connected to the vehicle, or null. */
    private static JsonObject obuOf(Store store, JsonObject vehicle) {
        String obuId = Json.str(vehicle, "connectedDeviceID");
        return obuId == null ? null : store.find("obus", "obuID", obuId);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> items, final String timeField) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(items);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Json.lng(b, timeField, 0), Json.lng(a, timeField, 0));
            }
        });
        return sorted;
    }

    private static JsonArray withoutVehicleId(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            JsonObject copy = Json.copy(item);
            copy.remove("vehicleID");
            array.add(copy);
        }
        return array;
    }

    /** Epoch ms as ISO-8601 UTC text, e.g. "2024-06-10T06:13:20Z". */
    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
