package com.jalvono.delphi.obu.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Cloud stand-in (test code, not part of the app): the account and settings area's routes:
 * credential change, OBUs added to and removed from the account, the OBU Wi-Fi hotspot (its
 * configuration and connected clients), vehicle identification, vehicle alert configurations,
 * vehicle reports (one-time, recurring, third-party opt-ins), eco-drive (computed from the scored
 * trips) with its category catalogue, and the supported locales.
 * Data: "hotspots", "hotspotClients", "alertTypes", "vehicleAlertConfigurations",
 * "recurringReports", "thirdPartySubscriptions", "thirdPartyOptIns", "ecoDriveTrips",
 * "ecoDriveCategoryTypes", "locales"; one-time reports are recorded in "reports" and their mails
 * in "outbox". Shares "users", "obus", "obuTypes" and "vehicles" with the sign-in area.
 * Seed: stubs/cloud/seed-keyfob.json.
 */
public final class AccountRoutes implements Cloud.Routes {

    private static final List<String> FREQUENCIES = Arrays.asList("DAILY", "WEEKLY", "MONTHLY");

    @Override
    public void register(Cloud cloud) {
        cloud.on("PUT", "UserCredentialResourcePath", this::changeCredential);
        cloud.on("POST", "ObuAddResourcePath", this::addObu);
        cloud.on("DELETE", "ObuDeleteResourcePath", this::deleteObu);
        cloud.on("GET", "ObuHotspotConfigResourcePath", this::hotspot);
        cloud.on("PUT", "ObuHotspotConfigResourcePath", this::setHotspot);
        cloud.on("GET", "ObuHotspotClientsResourcePath", this::hotspotClients);
        cloud.on("PUT", "VehicleIdentificationResourcePath", this::setIdentification);
        cloud.on("GET", "VehicleAlertConfigurationsResourcePath", this::alertConfigurations);
        cloud.on("PUT", "VehicleAlertConfigurationResourcePath", this::setAlertConfiguration);
        cloud.on("POST", "OneTimeReportResourcePath", this::oneTimeReport);
        cloud.on("GET", "RecurringReportResourcePath", this::recurringReport);
        cloud.on("POST", "RecurringReportResourcePath", this::createRecurringReport);
        cloud.on("PUT", "RecurringReportResourcePath", this::replaceRecurringReport);
        cloud.on("GET", "ThirdPartyReportResourcePath", this::thirdPartyReports);
        cloud.on("PUT", "ThirdPartyReportOptInResourcePath", this::setThirdPartyReport);
        cloud.on("GET", "EcoDriveResourcePath", this::ecoDrive);
        cloud.on("GET", "EcoDriveCategoryTypesResourcePath", this::ecoDriveCategoryTypes);
        cloud.onOpen("GET", "SupportedLocalesResourcePath", this::locales);
    }

    // ---- account

    /**
     * Body {userName, currentPassword, newPassword}: the current password must be the user's
     * (else 400, E-99999) and the new one 8 or more characters with a letter and a digit and
     * other than the current one (else 400). A user name given is the new one (409 when another
     * user has it). The profile's passwordReset turns false and neverLoggedIn (read by the app as "first-time credential update done") true.
     */
    private Reply changeCredential(Call call) {
        JsonObject user = call.user();
        String current = call.require("currentPassword");
        String next = call.require("newPassword");
        if (!current.equals(Json.str(user, "password"))) {
            return Reply.error(400, "E-99999");
        }
        if (next.length() < 8 || !next.matches(".*[A-Za-z].*") || !next.matches(".*\\d.*") || next.equals(current)) {
            return Reply.status(400);
        }
        String userName = Json.str(call.bodyObject(), "userName");
        if (userName != null && !userName.trim().isEmpty() && !userName.equalsIgnoreCase(Json.str(user, "userName"))) {
            for (JsonObject other : call.store().list("users")) {
                if (userName.equalsIgnoreCase(Json.str(other, "userName"))) {
                    return Reply.status(409);
                }
            }
            user.addProperty("userName", userName.trim());
        }
        user.addProperty("password", next);
        JsonObject profile = Json.obj(user, "profile");
        if (profile != null) {
            profile.addProperty("passwordReset", false);
            profile.addProperty("neverLoggedIn", true);
        }
        return Reply.ok();
    }

    /**
     * Body: the Obu {obuID, typeId, typeVersion}. An OBU already registered → 409; a type the
     * cloud does not know → 400. The OBU joins the account with its hotspot disabled.
     */
    private Reply addObu(Call call) {
        Store store = call.store();
        String obuId = call.require("obuID");
        String typeId = call.require("typeId");
        String typeVersion = call.require("typeVersion");
        if (store.find("obus", "obuID", obuId) != null) {
            return Reply.status(409);
        }
        if (obuType(store, typeId, typeVersion) == null) {
            return Reply.status(400);
        }
        JsonObject obu = new JsonObject();
        obu.addProperty("obuID", obuId);
        obu.addProperty("userID", call.userId());
        obu.addProperty("typeId", typeId);
        obu.addProperty("typeVersion", typeVersion);
        obu.addProperty("hotspotMode", "DISABLED");
        store.add("obus", obu);
        return Reply.ok(Json.copy(obu));
    }

    /** The user's OBU leaves the account (404 when not the user's); vehicles it was fitted in lose it. */
    private Reply deleteObu(Call call) {
        JsonObject obu = KeyfobRoutes.ownObu(call);
        Store store = call.store();
        store.remove("obus", obu);
        for (JsonObject vehicle : store.where("vehicles", "connectedDeviceID", call.param("obuId"))) {
            vehicle.remove("connectedDeviceID");
        }
        store.removeWhere("hotspots", "obuID", call.param("obuId"));
        store.removeWhere("hotspotClients", "obuID", call.param("obuId"));
        return Reply.ok();
    }

    // ---- hotspot

    /** The user's premium OBU of the path (404 when not the user's, 409 when it has no hotspot). */
    private static JsonObject hotspotObu(Call call) {
        JsonObject obu = KeyfobRoutes.ownObu(call);
        JsonObject type = obuType(call.store(), Json.str(obu, "typeId"), Json.str(obu, "typeVersion"));
        if (type == null || !Json.bool(type, "premiumVdd", false)) {
            throw Reply.status(409).abort();
        }
        return obu;
    }

    /** 200: the OBU's ObuHotspotConfig (the network key without its password). */
    private Reply hotspot(Call call) {
        JsonObject obu = hotspotObu(call);
        return Reply.ok(hotspotWire(call, obu, hotspotOf(call.store(), obu)));
    }

    /**
     * Body: an ObuHotspotConfig with one or more parts. Mode: "ENABLED" or "DISABLED", shut-off
     * times of 0 or more. Network key: 8 to 63 characters, equal to its confirmation. SSID: 1 to
     * 32 characters. Anything else → 400. The parts given replace the stored ones (the OBU's
     * hotspotMode follows the mode) and the whole configuration is answered.
     */
    private Reply setHotspot(Call call) {
        JsonObject obu = hotspotObu(call);
        JsonObject body = call.bodyObject();
        JsonObject hotspot = hotspotOf(call.store(), obu);
        JsonObject mode = Json.obj(body, "obuHotSpotModeInfo");
        JsonObject key = Json.obj(body, "obuHotSpotNetworkKey");
        JsonObject ssid = Json.obj(body, "obuHotSpotSSIDInfo");
        if (mode == null && key == null && ssid == null) {
            return Reply.status(400);
        }
        if (mode != null) {
            String hotSpotMode = Json.str(mode, "hotSpotMode");
            if (!"ENABLED".equals(hotSpotMode) && !"DISABLED".equals(hotSpotMode)
                    || Json.lng(mode, "autoShutOffTime", -1) < 0 || Json.lng(mode, "forceShutOffTime", -1) < 0) {
                return Reply.status(400);
            }
        }
        if (key != null) {
            String password = Json.str(key, "password");
            if (password == null || password.length() < 8 || password.length() > 63
                    || !password.equals(Json.str(key, "confirmPassword"))) {
                return Reply.status(400);
            }
        }
        if (ssid != null) {
            String name = Json.str(ssid, "hotSpotSSIDName");
            if (name == null || name.isEmpty() || name.length() > 32) {
                return Reply.status(400);
            }
        }
        if (mode != null) {
            JsonObject stored = Json.copy(mode);
            stored.addProperty("currentStateDescription", "APPLIED");
            hotspot.add("obuHotSpotModeInfo", stored);
            obu.addProperty("hotspotMode", Json.str(mode, "hotSpotMode"));
        }
        if (key != null) {
            JsonObject stored = new JsonObject();
            stored.addProperty("password", Json.str(key, "password"));
            stored.addProperty("currentStateDescription", "APPLIED");
            hotspot.add("obuHotSpotNetworkKey", stored);
        }
        if (ssid != null) {
            JsonObject stored = Json.copy(ssid);
            stored.addProperty("currentStateDescription", "APPLIED");
            hotspot.add("obuHotSpotSSIDInfo", stored);
        }
        return Reply.ok(hotspotWire(call, obu, hotspot));
    }

    /** 200 {obuId, clients}: the clients connected, none while the hotspot is disabled. */
    private Reply hotspotClients(Call call) {
        JsonObject obu = hotspotObu(call);
        JsonArray clients = new JsonArray();
        if ("ENABLED".equals(Json.str(obu, "hotspotMode"))) {
            for (JsonObject client : call.store().where("hotspotClients", "obuID", call.param("obuId"))) {
                JsonObject item = Json.copy(client);
                item.remove("obuID");
                clients.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("obuId", call.param("obuId"));
        answer.add("clients", clients);
        return Reply.ok(answer);
    }

    private static JsonObject hotspotOf(Store store, JsonObject obu) {
        JsonObject hotspot = store.find("hotspots", "obuID", Json.str(obu, "obuID"));
        if (hotspot == null) {
            hotspot = store.add("hotspots", new JsonObject());
            hotspot.addProperty("obuID", Json.str(obu, "obuID"));
        }
        return hotspot;
    }

    private static JsonObject hotspotWire(Call call, JsonObject obu, JsonObject hotspot) {
        JsonObject wire = new JsonObject();
        wire.addProperty("obuID", Json.str(obu, "obuID"));
        wire.addProperty("userID", call.param("userId"));
        JsonObject mode = Json.obj(hotspot, "obuHotSpotModeInfo");
        if (mode == null) {
            mode = new JsonObject();
            mode.addProperty("hotSpotMode", Json.str(obu, "hotspotMode"));
            mode.addProperty("autoShutOffTime", 0);
            mode.addProperty("forceShutOffTime", 0);
        }
        wire.add("obuHotSpotModeInfo", Json.copy(mode));
        JsonObject ssid = Json.obj(hotspot, "obuHotSpotSSIDInfo");
        if (ssid != null) {
            wire.add("obuHotSpotSSIDInfo", Json.copy(ssid));
        }
        JsonObject key = Json.obj(hotspot, "obuHotSpotNetworkKey");
        if (key != null) {
            JsonObject hidden = Json.copy(key);
            hidden.remove("password");
            wire.add("obuHotSpotNetworkKey", hidden);
        }
        return wire;
    }

    private static JsonObject obuType(Store store, String typeId, String typeVersion) {
        for (JsonObject type : store.where("obuTypes", "typeId", typeId)) {
            if (Json.matches(type, "typeVersion", typeVersion)) {
                return type;
            }
        }
        return null;
    }

    // ---- vehicles

    /** The user's vehicle of the path, else 404. */
    private static JsonObject ownVehicle(Call call) {
        JsonObject vehicle = call.store().find("vehicles", "vehicleID", call.param("vehicleId"));
        if (vehicle == null || !Json.matches(vehicle, "userID", call.userId())) {
            throw Reply.status(404).abort();
        }
        return vehicle;
    }

    /**
     * Body: a VehicleIdentification. A VIN given must have 17 characters without I, O or Q
     * (else 400). The names, year, make, model and VIN given replace the stored ones; the ids
     * and the connected OBU stay. The vehicle is answered.
     */
    private Reply setIdentification(Call call) {
        JsonObject vehicle = ownVehicle(call);
        JsonObject body = call.bodyObject();
        String vin = Json.str(body, "vin");
        if (vin != null && !vin.toUpperCase(Locale.US).matches("[A-HJ-NPR-Z0-9]{17}")) {
            return Reply.status(400);
        }
        for (String field : new String[] {"year", "make", "model", "vin", "nickname", "description", "friendlyName"}) {
            String value = Json.str(body, field);
            if (value != null) {
                vehicle.addProperty(field, "vin".equals(field) ? value.toUpperCase(Locale.US) : value);
            }
        }
        return Reply.ok(Json.copy(vehicle));
    }

    /** 200 {vehicleAlertConfigurationList}: the vehicle's configurations. */
    private Reply alertConfigurations(Call call) {
        ownVehicle(call);
        JsonArray list = new JsonArray();
        for (JsonObject configuration : call.store().where("vehicleAlertConfigurations", "vehicleID", call.param("vehicleId"))) {
            JsonObject item = Json.copy(configuration);
            item.remove("vehicleID");
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("vehicleAlertConfigurationList", list);
        return Reply.ok(answer);
    }

    /**
     * Body: a VehicleAlertConfiguration of an alert type of the catalogue ("alertTypes", else
     * 404). A "limitValue" setting must be a positive number and an "email" notification "true"
     * or "false" (else 400). It replaces the vehicle's configuration of that type (a new one gets
     * the next tableId) and is answered.
     */
    private Reply setAlertConfiguration(Call call) {
        ownVehicle(call);
        Store store = call.store();
        String typeId = call.param("alertTypeId");
        if (store.find("alertTypes", "typeId", typeId) == null) {
            return Reply.status(404);
        }
        JsonObject body = call.bodyObject();
        JsonArray settings = Json.arr(body, "vehicleAlertConfigurationSettingList");
        for (JsonElement setting : settings == null ? new JsonArray() : settings) {
            JsonObject item = setting.getAsJsonObject();
            if ("limitValue".equals(Json.str(item, "key")) && !isPositiveNumber(Json.str(item, "value"))) {
                return Reply.status(400);
            }
        }
        JsonArray notifications = Json.arr(body, "vehicleAlertConfigurationNotificationList");
        for (JsonElement notification : notifications == null ? new JsonArray() : notifications) {
            JsonObject item = notification.getAsJsonObject();
            String value = Json.str(item, "value");
            if ("email".equals(Json.str(item, "type")) && !"true".equals(value) && !"false".equals(value)) {
                return Reply.status(400);
            }
        }
        JsonObject stored = null;
        for (JsonObject configuration : store.where("vehicleAlertConfigurations", "vehicleID", call.param("vehicleId"))) {
            if (Json.matches(configuration, "id", typeId)) {
                stored = configuration;
            }
        }
        long tableId = stored != null ? Json.lng(stored, "tableId", 0) : store.nextId("vehicleAlertConfigurations", "tableId");
        if (stored != null) {
            store.remove("vehicleAlertConfigurations", stored);
        }
        JsonObject configuration = new JsonObject();
        configuration.addProperty("vehicleID", Json.lng(ownVehicle(call), "vehicleID", 0));
        configuration.addProperty("id", typeId);
        configuration.addProperty("enabled", Json.bool(body, "enabled", false));
        configuration.addProperty("tableId", tableId);
        configuration.add("vehicleAlertConfigurationSettingList", settings == null ? new JsonArray() : Json.copy(settings));
        configuration.add("vehicleAlertConfigurationNotificationList",
                notifications == null ? new JsonArray() : Json.copy(notifications));
        store.add("vehicleAlertConfigurations", configuration);
        JsonObject answer = Json.copy(configuration);
        answer.remove("vehicleID");
        return Reply.ok(answer);
    }

    private static boolean isPositiveNumber(String value) {
        try {
            return value != null && Double.parseDouble(value) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- reports

    /** The user's vehicle named by the report body, else 404; an address without "@" → 400. */
    private static JsonObject reportVehicle(Call call, JsonObject report) {
        JsonObject vehicle = call.store().find("vehicles", "vehicleID", Json.str(report, "vehicleId"));
        if (vehicle == null || !Json.matches(vehicle, "userID", call.userId())) {
            throw Reply.status(404).abort();
        }
        String email = Json.str(report, "emailAddress");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
            throw Reply.status(400).abort();
        }
        return vehicle;
    }

    /**
     * Body: a ReportInfo with startDate before endDate, both in the past or now (else 400). The
     * report is recorded, its mail goes to the outbox, and it is answered with its reportId.
     */
    private Reply oneTimeReport(Call call) {
        JsonObject body = call.bodyObject();
        JsonObject vehicle = reportVehicle(call, body);
        long start = Json.lng(body, "startDate", -1);
        long end = Json.lng(body, "endDate", -1);
        if (start < 0 || end <= start || end > System.currentTimeMillis()) {
            return Reply.status(400);
        }
        Store store = call.store();
        JsonObject report = report(call, body, String.valueOf(store.nextId("reports", "reportId")));
        report.addProperty("startDate", start);
        report.addProperty("endDate", end);
        store.add("reports", report);
        JsonObject mail = new JsonObject();
        mail.addProperty("to", Json.str(body, "emailAddress"));
        mail.addProperty("subject", "Vehicle report: " + Json.str(vehicle, "friendlyName"));
        mail.addProperty("text", "Report " + Json.str(report, "reportId") + " of " + Json.str(vehicle, "vin")
                + " from " + utc(start) + " to " + utc(end));
        store.add("outbox", mail);
        return Reply.ok(wireReport(report));
    }

    /** 200: the user's recurring report, or 404 when there is none. */
    private Reply recurringReport(Call call) {
        JsonObject report = call.store().find("recurringReports", "userID", call.userId());
        return report == null ? Reply.status(404) : Reply.ok(wireReport(report));
    }

    /** Creates the user's recurring report (409 when there is one). */
    private Reply createRecurringReport(Call call) {
        if (call.store().find("recurringReports", "userID", call.userId()) != null) {
            return Reply.status(409);
        }
        return storeRecurringReport(call);
    }

    /** Replaces the user's recurring report (404 when there is none). */
    private Reply replaceRecurringReport(Call call) {
        JsonObject report = call.store().find("recurringReports", "userID", call.userId());
        if (report == null) {
            return Reply.status(404);
        }
        return storeRecurringReport(call);
    }

    /** Body: a ReportInfo with a frequency of DAILY, WEEKLY or MONTHLY (else 400). */
    private Reply storeRecurringReport(Call call) {
        JsonObject body = call.bodyObject();
        reportVehicle(call, body);
        String frequency = Json.str(body, "frequency");
        if (!FREQUENCIES.contains(frequency)) {
            return Reply.status(400);
        }
        Store store = call.store();
        // A user has one recurring report, so the user's id names it.
        store.removeWhere("recurringReports", "userID", call.userId());
        JsonObject report = report(call, body, "R" + call.userId());
        report.addProperty("frequency", frequency);
        store.add("recurringReports", report);
        return Reply.ok(wireReport(report));
    }

    private static JsonObject report(Call call, JsonObject body, String reportId) {
        JsonObject report = new JsonObject();
        report.addProperty("reportId", reportId);
        report.addProperty("userID", call.userId());
        report.addProperty("vehicleId", Json.str(body, "vehicleId"));
        report.addProperty("emailAddress", Json.str(body, "emailAddress"));
        return report;
    }

    /** The ReportInfo wire shape of a stored report. */
    private static JsonObject wireReport(JsonObject report) {
        JsonObject wire = Json.copy(report);
        wire.addProperty("userId", Json.str(report, "userID"));
        wire.remove("userID");
        return wire;
    }

    /** 200 {subscriptions}: each offered subscription with the user's opt-in (false when none). */
    private Reply thirdPartyReports(Call call) {
        JsonArray subscriptions = new JsonArray();
        for (JsonObject subscription : call.store().list("thirdPartySubscriptions")) {
            subscriptions.add(optIn(call, subscription));
        }
        JsonObject answer = new JsonObject();
        answer.add("subscriptions", subscriptions);
        return Reply.ok(answer);
    }

    /** Body {subscribed}: the user's opt-in to an offered subscription (404 when not offered). */
    private Reply setThirdPartyReport(Call call) {
        Store store = call.store();
        JsonObject subscription = store.find("thirdPartySubscriptions", "subscriptionId", call.param("subscriptionId"));
        if (subscription == null) {
            return Reply.status(404);
        }
        boolean subscribed = Json.bool(call.bodyObject(), "subscribed", false);
        for (JsonObject optIn : store.where("thirdPartyOptIns", "userID", call.userId())) {
            if (Json.matches(optIn, "subscriptionId", call.param("subscriptionId"))) {
                store.remove("thirdPartyOptIns", optIn);
            }
        }
        JsonObject optIn = new JsonObject();
        optIn.addProperty("userID", call.userId());
        optIn.addProperty("subscriptionId", call.param("subscriptionId"));
        optIn.addProperty("subscribed", subscribed);
        store.add("thirdPartyOptIns", optIn);
        return Reply.ok(optIn(call, subscription));
    }

    private static JsonObject optIn(Call call, JsonObject subscription) {
        boolean subscribed = false;
        for (JsonObject optIn : call.store().where("thirdPartyOptIns", "userID", call.userId())) {
            if (Json.matches(optIn, "subscriptionId", Json.str(subscription, "subscriptionId"))) {
                subscribed = Json.bool(optIn, "subscribed", false);
            }
        }
        JsonObject wire = new JsonObject();
        wire.addProperty("subscriptionId", Json.str(subscription, "subscriptionId"));
        wire.addProperty("name", Json.str(subscription, "name"));
        wire.addProperty("subscribed", subscribed);
        return wire;
    }

    // ---- eco-drive

    /**
     * 200: the vehicle's eco-drive summary, computed from its scored trips ("ecoDriveTrips":
     * vehicleID, tripId, distKm, startTime, endTime in epoch milliseconds, categories [{code,
     * currentScore}]). A trip scores the mean of its categories; the summary scores the
     * distance-weighted mean of its trips; a category's current score is that of the latest trip
     * and its all-time score the mean over the trips; the trend compares the latest trip with the
     * mean of the ones before (up or down by more than 2 points, else steady). No trips → 404.
     */
    private Reply ecoDrive(Call call) {
        ownVehicle(call);
        JsonObject summary = ecoDriveSummary(call.store(), call.param("vehicleId"));
        return summary == null ? Reply.status(404) : Reply.ok(summary);
    }

    /**
     * The EcoDrive wire shape of the vehicle's summary computed from its scored trips (see
     * ecoDrive), or null when it has none. Its score, trend and goodness are the ones a vehicle
     * snapshot reports as ecoDriveScore, ecoDriveTrend and ecoDriveGoodness.
     */
    static JsonObject ecoDriveSummary(Store store, String vehicleId) {
        List<JsonObject> trips = store.where("ecoDriveTrips", "vehicleID", vehicleId);
        if (trips.isEmpty()) {
            return null;
        }
        trips.sort(Comparator.comparingLong(trip -> Json.lng(trip, "startTime", 0)));

        JsonArray tripsWire = new JsonArray();
        JsonArray history = new JsonArray();
        Map<String, List<Double>> categoryScores = new LinkedHashMap<String, List<Double>>();
        double distance = 0;
        double weighted = 0;
        double hours = 0;
        double historySum = 0;
        List<Double> tripScores = new ArrayList<Double>();
        for (JsonObject trip : trips) {
            double sum = 0;
            int count = 0;
            JsonArray categories = new JsonArray();
            JsonArray stored = Json.arr(trip, "categories");
            for (JsonElement element : stored == null ? new JsonArray() : stored) {
                JsonObject category = element.getAsJsonObject();
                double score = category.get("currentScore").getAsDouble();
                sum += score;
                count++;
                String code = Json.str(category, "code");
                if (!categoryScores.containsKey(code)) {
                    categoryScores.put(code, new ArrayList<Double>());
                }
                categoryScores.get(code).add(score);
                JsonObject wire = new JsonObject();
                wire.addProperty("code", code);
                wire.addProperty("goodness", goodness(score));
                wire.addProperty("currentScore", score);
                categories.add(wire);
            }
            double tripScore = count == 0 ? 0 : round(sum / count);
            double km = trip.get("distKm").getAsDouble();
            long start = Json.lng(trip, "startTime", 0);
            long end = Json.lng(trip, "endTime", 0);
            distance += km;
            weighted += tripScore * km;
            hours += (end - start) / 3600000.0;
            historySum += tripScore;
            tripScores.add(tripScore);

            JsonObject tripWire = new JsonObject();
            tripWire.addProperty("tripId", Json.str(trip, "tripId"));
            tripWire.addProperty("distKm", km);
            tripWire.addProperty("startTime", utc(start));
            tripWire.addProperty("endTime", utc(end));
            tripWire.addProperty("score", tripScore);
            tripWire.addProperty("goodness", goodness(tripScore));
            tripWire.add("categories", categories);
            tripsWire.add(tripWire);

            JsonObject point = new JsonObject();
            point.addProperty("score", tripScore);
            point.addProperty("date", utc(end));
            history.add(point);
        }
        JsonArray categoriesWire = new JsonArray();
        for (Map.Entry<String, List<Double>> entry : categoryScores.entrySet()) {
            List<Double> scores = entry.getValue();
            double all = 0;
            for (double score : scores) {
                all += score;
            }
            double current = scores.get(scores.size() - 1);
            JsonObject category = new JsonObject();
            category.addProperty("code", entry.getKey());
            category.addProperty("goodness", goodness(current));
            category.addProperty("alltimeScore", round(all / scores.size()));
            category.addProperty("currentScore", current);
            categoriesWire.add(category);
        }
        double score = distance > 0 ? round(weighted / distance) : round(historySum / trips.size());
        JsonObject last = trips.get(trips.size() - 1);

        JsonObject summary = new JsonObject();
        summary.addProperty("score", score);
        summary.addProperty("trend", trend(tripScores));
        summary.addProperty("goodness", goodness(score));
        summary.addProperty("distKm", round(distance));
        summary.addProperty("startDate", utc(Json.lng(trips.get(0), "startTime", 0)));
        summary.addProperty("endDate", utc(Json.lng(last, "endTime", 0)));
        summary.addProperty("lastModified", utc(Json.lng(last, "endTime", 0)));
        summary.addProperty("timeHrs", round(hours));
        summary.addProperty("tripCount", trips.size());
        summary.addProperty("scoreHistoryMean", round(historySum / trips.size()));
        summary.add("categories", categoriesWire);
        summary.add("scoreHistory", history);
        summary.add("trips", tripsWire);
        return summary;
    }

    /** 200 {categoryTypes}: the catalogue in its display order. */
    private Reply ecoDriveCategoryTypes(Call call) {
        List<JsonObject> types = call.store().list("ecoDriveCategoryTypes");
        types.sort(Comparator.comparingLong(type -> Json.lng(type, "order", 0)));
        JsonObject answer = new JsonObject();
        answer.add("categoryTypes", Json.copies(types));
        return Reply.ok(answer);
    }

    /** The band of a score, as the app's EcoDriveTypes.GoodnessTypes names it. */
    private static String goodness(double score) {
        return score >= 80 ? "good" : score >= 50 ? "fair" : "poor";
    }

    private static String trend(List<Double> tripScores) {
        if (tripScores.size() < 2) {
            return "unknown";
        }
        double before = 0;
        for (int i = 0; i < tripScores.size() - 1; i++) {
            before += tripScores.get(i);
        }
        double change = tripScores.get(tripScores.size() - 1) - before / (tripScores.size() - 1);
        return change > 2 ? "up" : change < -2 ? "down" : "steady";
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    /** A date in the wire format of the app's eco-drive rest method ("yyyy-MM-dd'T'HH:mm:ssZ"). */
    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    // ---- locales

    /** 200 {defaultLocale, locales}: the locales of "locales", the one marked default first named. */
    private Reply locales(Call call) {
        JsonArray locales = new JsonArray();
        String defaultLocale = null;
        for (JsonObject locale : call.store().list("locales")) {
            locales.add(Json.of(Json.str(locale, "locale")));
            if (defaultLocale == null && Json.bool(locale, "default", false)) {
                defaultLocale = Json.str(locale, "locale");
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("defaultLocale", defaultLocale);
        answer.add("locales", locales);
        return Reply.ok(answer);
    }
}
