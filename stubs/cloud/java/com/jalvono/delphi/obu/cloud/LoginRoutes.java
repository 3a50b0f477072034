package com.jalvono.delphi.obu.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud stand-in (test code, not part of the app): the sign-in area's routes: login with
 * username/password or with an SSO token, logout, forgotten password and username, user info,
 * profile get/set, user configuration (tenant permissions and settings with the user's own
 * overrides), the latest locations of the user's vehicles and the types of the user's OBUs.
 * Data: collections "users", "tenants", "ssoTokens", "regions", "vehicles", "obus", "obuTypes",
 * "vehicleLocations", "keylessRidePairs";
 * sign-ins are kept in "logins", mails the cloud would send in "outbox". Seed: stubs/cloud/seed-login.json.
 */
public final class LoginRoutes implements Cloud.Routes {

    /** Profile members the app cannot change through the profile set request. */
    private static final String[] READ_ONLY_PROFILE = {"userID", "ssoToken", "neverLoggedIn", "driverScore"};

    private static final String PASSWORD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(Cloud cloud) {
        cloud.onOpen("POST", "LoginResourcePath", this::login);
        cloud.on("POST", "LogoutResourcePath", this::logout);
        cloud.on("DELETE", "LogoutResourcePath", this::logout);
        cloud.onOpen("POST", "ForgotPasswordResourcePathKey", this::forgotPassword);
        cloud.onOpen("POST", "ForgotUsernameResourcePathKey", this::forgotUsername);
        cloud.on("GET", "UserInfoGetResourcePath", this::userInfo);
        cloud.on("GET", "UserProfileInfoGetResourcePath", this::profile);
        cloud.on("PUT", "UserProfileInfoSetResourcePath", this::setProfile);
        cloud.on("POST", "UserProfileInfoSetResourcePath", this::setProfile);
        cloud.on("GET", "UserConfigurationGetResourcePath", this::configuration);
        cloud.on("GET", "VehicleLocationsResourcePath", this::vehicleLocations);
        cloud.on("GET", "ObuTypeGetResourcePath", this::obuTypes);
    }

    /**
     * Body: the app's Credential {userName, password, ssoToken, signature, ivoxAppId, clientRegion}.
     * With an ssoToken, the token, signature and app id must match a "ssoTokens" entry, else 500
     * with the Error-Code of setting "ssoBadCredentialsErrorCode". Otherwise userName (any case)
     * and password must match a user: missing ones → 400, wrong ones → 403. A user of another
     * region is redirected (307, Location: that region's base URL). Success: 200 {"userID": id},
     * the new session token in the Authorization header and the profile's Measurement-System; the
     * sign-in and the device headers it came with are kept in "logins".
     */
    private Reply login(Call call) {
        JsonObject credential = call.bodyObject();
        Store store = call.store();
        JsonObject user;
        String ssoToken = Json.str(credential, "ssoToken");
        if (ssoToken != null && !ssoToken.isEmpty()) {
            user = null;
            for (JsonObject sso : store.where("ssoTokens", "ssoToken", ssoToken)) {
                if (Json.matches(sso, "signature", Json.str(credential, "signature"))
                        && Json.matches(sso, "ivoxAppId", Json.str(credential, "ivoxAppId"))) {
                    user = store.user(Json.lng(sso, "userID", -1));
                }
            }
            if (user == null) {
                return Reply.error(500, Json.str(store.settings(), "ssoBadCredentialsErrorCode"));
            }
        } else {
            String userName = call.require("userName");
            String password = call.require("password");
            user = userByName(store, userName);
            if (user == null || !password.equals(Json.str(user, "password"))) {
                return Reply.status(403);
            }
        }

        String home = regionPath(store, user);
        if (!home.equals(call.regionPrefix())) {
            return Reply.redirect(307, call.rootUrl() + home);
        }

        long userId = Json.lng(user, "userID", -1);
        String token = store.openSession(userId);
        JsonObject login = new JsonObject();
        login.addProperty("userID", userId);
        login.addProperty("sso", ssoToken != null && !ssoToken.isEmpty());
        login.addProperty("clientRegion", Json.str(credential, "clientRegion"));
        for (String header : new String[]{"Device-Id", "Device-Name", "Client-Version", "Client-Technology",
                "Client-LanguageCode", "Client-TimeZone", "Delphi-Rest-Version"}) {
            login.addProperty(header, call.header(header));
        }
        store.add("logins", login);
        JsonObject body = new JsonObject();
        body.addProperty("userID", userId);
        Reply reply = Reply.ok(body).header("Authorization", "WRAP access_token = " + token);
        String measurementSystem = Json.str(profileOf(user), "measurementSystem");
        if (measurementSystem != null) {
            reply.header("Measurement-System", measurementSystem);
        }
        return reply;
    }

    /** Ends the session of the request's token. */
    private Reply logout(Call call) {
        call.store().endSession(call.token());
        return Reply.ok();
    }

    /**
     * Body {"userName": name}. Unknown user → 404; a user of another region → 307 to it.
     * Otherwise the password becomes a new temporary one, the profile's passwordReset turns true
     * and a mail with the temporary password goes to the profile's userEmail ("outbox").
     */
    private Reply forgotPassword(Call call) {
        Store store = call.store();
        JsonObject user = userByName(store, call.require("userName"));
        if (user == null) {
            return Reply.status(404);
        }
        String home = regionPath(store, user);
        if (!home.equals(call.regionPrefix())) {
            return Reply.redirect(307, call.rootUrl() + home);
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        user.addProperty("password", password.toString());
        profileOf(user).addProperty("passwordReset", true);
        JsonObject mail = mail(user, "passwordReset",
                "Your temporary password is " + password + ". Please change it after signing in.");
        mail.addProperty("temporaryPassword", password.toString());
        store.add("outbox", mail);
        return Reply.ok();
    }

    /**
     * Body {"userEmail": address}. No user with that address (any case) → 404; otherwise one mail
     * to it names every user name registered with it.
     */
    private Reply forgotUsername(Call call) {
        Store store = call.store();
        String email = call.require("userEmail").trim();
        StringBuilder names = new StringBuilder();
        JsonObject first = null;
        for (JsonObject user : store.list("users")) {
            String userEmail = Json.str(profileOf(user), "userEmail");
            if (userEmail != null && userEmail.trim().equalsIgnoreCase(email)) {
                if (first == null) {
                    first = user;
                } else {
                    names.append(", ");
                }
                names.append(Json.str(user, "userName"));
            }
        }
        if (first == null) {
            return Reply.status(404);
        }
        JsonObject mail = mail(first, "username", "Your user name: " + names);
        mail.addProperty("to", email);
        store.add("outbox", mail);
        return Reply.ok();
    }

    /**
     * The UserInfo: userID, tenant, theme and mapProvider (the user's own, else the tenant's),
     * the user's vehicles and OBUs, the current OBU (the first OBU fitted to a vehicle, else the
     * first OBU), the user's configurations and keyless-ride pairs.
     */
    private Reply userInfo(Call call) {
        Store store = call.store();
        JsonObject user = call.user();
        JsonObject tenant = tenantOf(store, user);
        long userId = call.userId();

        JsonObject info = new JsonObject();
        info.addProperty("userID", userId);
        info.addProperty("tenant", Json.str(user, "tenant"));
        info.addProperty("theme", firstOf(Json.str(user, "theme"), Json.str(tenant, "theme")));
        info.addProperty("mapProvider", firstOf(Json.str(user, "mapProvider"), Json.str(tenant, "mapProvider")));
        List<JsonObject> obus = store.where("obus", "userID", userId);
        String current = null;
        for (JsonObject obu : obus) {
            boolean fitted = !store.where("vehicles", "connectedDeviceID", Json.str(obu, "obuID")).isEmpty();
            if (fitted) {
                current = Json.str(obu, "obuID");
                break;
            }
            if (current == null) {
                current = Json.str(obu, "obuID");
            }
        }
        info.addProperty("obuIdentifier", current);
        info.add("vehicles", Json.copies(store.where("vehicles", "userID", userId)));
        info.add("obus", Json.copies(obus));
        info.add("userConfigurations", Json.copy(Json.arr(user, "userConfigurations")));
        info.add("keylessRidePairs", Json.copies(store.where("keylessRidePairs", "userID", userId)));
        return Reply.ok(info);
    }

    /** The stored profile, with the user's id. */
    private Reply profile(Call call) {
        JsonObject profile = Json.copy(profileOf(call.user()));
        profile.addProperty("userID", call.userId());
        return Reply.ok(profile);
    }

    /**
     * Body: a UserProfileInfo. Its members replace the stored ones, except userID, ssoToken,
     * neverLoggedIn and driverScore which only the cloud sets. Answers the whole stored profile,
     * with the Measurement-System header when the profile names one.
     */
    private Reply setProfile(Call call) {
        JsonObject changes = Json.copy(call.bodyObject());
        for (String member : READ_ONLY_PROFILE) {
            changes.remove(member);
        }
        JsonObject profile = Json.merge(profileOf(call.user()), changes);
        Reply reply = profile(call);
        String measurementSystem = Json.str(profile, "measurementSystem");
        if (measurementSystem != null) {
            reply.header("Measurement-System", measurementSystem);
        }
        return reply;
    }

    /**
     * The UserConfigurations: {"Permissions": [{"Name", "Enabled"}], "TenantSettings": [...]}:
     * the tenant's permissions and settings, each replaced by the user's entry of the same name
     * (permissions by "Name", settings by "Key").
     */
    private Reply configuration(Call call) {
        JsonObject user = call.user();
        JsonObject tenant = tenantOf(call.store(), user);
        JsonObject configuration = new JsonObject();
        configuration.add("Permissions", overlay(Json.arr(tenant, "Permissions"), Json.arr(user, "Permissions"), "Name"));
        configuration.add("TenantSettings", overlay(Json.arr(tenant, "TenantSettings"), Json.arr(user, "TenantSettings"), "Key"));
        return Reply.ok(configuration);
    }

    /**
     * The latest location of each of the user's vehicles that has one: for each vehicle, the
     * "vehicleLocations" entry with its vehicleID and the greatest "timestamp".
     */
    private Reply vehicleLocations(Call call) {
        Store store = call.store();
        JsonArray locations = new JsonArray();
        for (JsonObject vehicle : store.where("vehicles", "userID", call.userId())) {
            JsonObject latest = null;
            for (JsonObject location : store.where("vehicleLocations", "vehicleID", Json.str(vehicle, "vehicleID"))) {
                if (latest == null || later(location, latest)) {
                    latest = location;
                }
            }
            if (latest != null) {
                locations.add(Json.copy(latest));
            }
        }
        return Reply.ok(locations);
    }

    /**
     * The OBU types ("obuTypes" entries) of the user's OBUs: each type whose typeId and
     * typeVersion an OBU of the user has, once.
     */
    private Reply obuTypes(Call call) {
        Store store = call.store();
        JsonArray types = new JsonArray();
        for (JsonObject type : store.list("obuTypes")) {
            for (JsonObject obu : store.where("obus", "userID", call.userId())) {
                if (Json.matches(obu, "typeId", Json.str(type, "typeId"))
                        && Json.matches(obu, "typeVersion", Json.str(type, "typeVersion"))) {
                    types.add(Json.copy(type));
                    break;
                }
            }
        }
        return Reply.ok(types);
    }

    // ---- shared lookups (public for other areas' routes)

    /** The user with this user name (any case), or null. */
    public static JsonObject userByName(Store store, String userName) {
        for (JsonObject user : store.list("users")) {
            String name = Json.str(user, "userName");
            if (name != null && name.equalsIgnoreCase(userName.trim())) {
                return user;
            }
        }
        return null;
    }

    /** The user's profile object (created empty when the user has none). */
    public static JsonObject profileOf(JsonObject user) {
        JsonObject profile = Json.obj(user, "profile");
        if (profile == null) {
            profile = new JsonObject();
            user.add("profile", profile);
        }
        return profile;
    }

    /** The user's tenant object (an empty one when unknown). */
    public static JsonObject tenantOf(Store store, JsonObject user) {
        JsonObject tenant = store.find("tenants", "tenant", Json.str(user, "tenant"));
        return tenant == null ? new JsonObject() : tenant;
    }

    /** The path prefix of the user's region ("" for none). */
    private static String regionPath(Store store, JsonObject user) {
        String region = Json.str(user, "region");
        if (region == null) {
            return "";
        }
        JsonObject found = store.find("regions", "region", region);
        String path = Json.str(found, "path");
        return path == null ? "" : path;
    }

    private static JsonObject mail(JsonObject user, String kind, String text) {
        JsonObject mail = new JsonObject();
        mail.addProperty("kind", kind);
        mail.addProperty("userID", Json.lng(user, "userID", -1));
        mail.addProperty("to", Json.str(profileOf(user), "userEmail"));
        mail.addProperty("text", text);
        return mail;
    }

    /** The base entries with each replaced (or joined) by the override of the same key member. */
    private static JsonArray overlay(JsonArray base, JsonArray overrides, String keyMember) {
        Map<String, JsonElement> merged = new LinkedHashMap<String, JsonElement>();
        for (JsonArray array : new JsonArray[]{base, overrides}) {
            for (JsonElement entry : array) {
                merged.put(Json.str(entry.getAsJsonObject(), keyMember), Json.copy(entry));
            }
        }
        JsonArray result = new JsonArray();
        for (JsonElement entry : merged.values()) {
            result.add(entry);
        }
        return result;
    }

    /** True when a's "timestamp" is later than b's (epoch milliseconds, or ISO-8601 text). */
    private static boolean later(JsonObject a, JsonObject b) {
        String first = Json.str(a, "timestamp");
        String second = Json.str(b, "timestamp");
        if (first == null || second == null) {
            return second == null && first != null;
        }
        long firstMillis = Json.lng(a, "timestamp", Long.MIN_VALUE);
        long secondMillis = Json.lng(b, "timestamp", Long.MIN_VALUE);
        if (firstMillis != Long.MIN_VALUE && secondMillis != Long.MIN_VALUE) {
            return firstMillis > secondMillis;
        }
        return first.compareTo(second) > 0;
    }

    private static String firstOf(String first, String second) {
        return first != null ? first : second;
    }
}
