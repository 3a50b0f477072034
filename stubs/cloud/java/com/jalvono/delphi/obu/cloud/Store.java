package com.jalvono.delphi.obu.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud stand-in (test code, not part of the app): the in-memory data of the stand-in server.
 * Named collections of JSON objects in the app's wire shapes (users, tenants, vehicles, obus,
 * alerts, trips, geofences, ...), a settings object, and the sessions with their tokens.
 * Seeded from the stubs/cloud/seed*.json files: each file is a JSON object whose array members
 * are appended to the collections of the same name and whose "settings" object is merged into
 * the settings. Routes read and change the objects in place; the server runs one handler at a
 * time while holding this store's lock.
 */
public final class Store {

    /** Directory of the seed files, unless the system property cloud.seed.dir names another. */
    public static final String DEFAULT_SEED_DIR = "stubs/cloud";

    private static final long DEFAULT_SESSION_MINUTES = 30;

    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<String, List<JsonObject>>();
    private final JsonObject settings = new JsonObject();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();

    /** An empty store. */
    public Store() {
    }

    /** A store loaded from every seed*.json file in the seed directory, in file name order. */
    public static Store seeded() {
        Store store = new Store();
        File dir = new File(System.getProperty("cloud.seed.dir", DEFAULT_SEED_DIR));
        File[] files = dir.listFiles((d, name) -> name.startsWith("seed") && name.endsWith(".json"));
        if (files == null) {
            throw new IllegalStateException("no seed directory " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            store.load(file);
        }
        return store;
    }

    /** Adds the content of one seed file. */
    public synchronized void load(File file) {
        try {
            load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        } catch (RuntimeException e) {
            throw new IllegalStateException("bad seed file " + file + ": " + e.getMessage(), e);
        }
    }

    /** Adds the content of one seed document (see the class comment for its shape). */
    public synchronized void load(String seedJson) {
        JsonObject seed = Json.parse(seedJson).getAsJsonObject();
        for (Map.Entry<String, JsonElement> member : seed.entrySet()) {
            if ("settings".equals(member.getKey())) {
                Json.merge(settings, member.getValue().getAsJsonObject());
            } else if (member.getValue().isJsonArray()) {
                for (JsonElement item : member.getValue().getAsJsonArray()) {
                    add(member.getKey(), item.getAsJsonObject());
                }
            }
        }
    }

    /** The settings object (merged from the seeds' "settings"). */
    public synchronized JsonObject settings() {
        return settings;
    }

    /** The objects of a collection (a new list of the stored objects; empty when unknown). */
    public synchronized List<JsonObject> list(String collection) {
        List<JsonObject> items = collections.get(collection);
        return items == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(items);
    }

    /** The objects of a collection whose field equals value (numbers and strings compared as text). */
    public synchronized List<JsonObject> where(String collection, String field, Object value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject item : list(collection)) {
            if (Json.matches(item, field, value)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The first object of a collection whose field equals value, or null. */
    public synchronized JsonObject find(String collection, String field, Object value) {
        List<JsonObject> found = where(collection, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Appends an object to a collection and returns it. */
    public synchronized JsonObject add(String collection, JsonObject item) {
        List<JsonObject> items = collections.get(collection);
        if (items == null) {
            items = new ArrayList<JsonObject>();
            collections.put(collection, items);
        }
        items.add(item);
        return item;
    }

    /** Removes this very object from a collection; false when it was not there. */
    public synchronized boolean remove(String collection, JsonObject item) {
        List<JsonObject> items = collections.get(collection);
        if (items == null) {
            return false;
        }
        for (Iterator<JsonObject> it = items.iterator(); it.hasNext(); ) {
            if (it.next() == item) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Removes the objects whose field equals value and returns how many went. */
    public synchronized int removeWhere(String collection, String field, Object value) {
        int removed = 0;
        for (JsonObject item : where(collection, field, value)) {
            if (remove(collection, item)) {
                removed++;
            }
        }
        return removed;
    }

    /** One more than the largest numeric value of the field in the collection (1 when none). */
    public synchronized long nextId(String collection, String idField) {
        long max = 0;
        for (JsonObject item : list(collection)) {
            max = Math.max(max, Json.lng(item, idField, 0));
        }
        return max + 1;
    }

    /** The user with this id ("userID"), or null. */
    public synchronized JsonObject user(long userId) {
        return find("users", "userID", userId);
    }

    // ---- sessions

    /** Starts a session for the user and returns its new token. */
    public synchronized String openSession(long userId) {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        sessions.put(token.toString(), new Session(userId, System.currentTimeMillis()));
        return token.toString();
    }

    /**
     * The user id of the session holding this token, or null when there is none, it ended or it
     * was idle longer than the "sessionMinutes" setting (default 30). A live session's idle time
     * starts again.
     */
    public synchronized Long sessionUser(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.ended) {
            return null;
        }
        long now = System.currentTimeMillis();
        long minutes = Json.lng(settings, "sessionMinutes", DEFAULT_SESSION_MINUTES);
        if (now - session.lastUsed > minutes * 60000L) {
            session.ended = true;
            return null;
        }
        session.lastUsed = now;
        return session.userId;
    }

    /** Ends the session holding this token; false when there was no live one. */
    public synchronized boolean endSession(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.ended) {
            return false;
        }
        session.ended = true;
        return true;
    }

    /** Ends every live session of the user and returns how many ended. */
    public synchronized int endSessionsOf(long userId) {
        int ended = 0;
        for (Session session : sessions.values()) {
            if (session.userId == userId && !session.ended) {
                session.ended = true;
                ended++;
            }
        }
        return ended;
    }

    /** The tokens of the user's live sessions. */
    public synchronized List<String> liveTokensOf(long userId) {
        List<String> tokens = new ArrayList<String>();
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            if (entry.getValue().userId == userId && !entry.getValue().ended) {
                tokens.add(entry.getKey());
            }
        }
        return tokens;
    }

    private static final class Session {
        final long userId;
        long lastUsed;
        boolean ended;

        Session(long userId, long lastUsed) {
            this.userId = userId;
            this.lastUsed = lastUsed;
        }
    }
}
