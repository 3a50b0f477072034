package com.jalvono.delphi.obu.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Cloud stand-in (test code, not part of the app): small helpers over Gson's JSON tree that the
 * routes use to read and build the wire shapes.
 */
public final class Json {

    private Json() {
    }

    /** Parses text into a tree; empty text gives JSON null. */
    public static JsonElement parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        return new JsonParser().parse(text);
    }

    /** A deep copy, so that a reply never shares objects with the store. */
    @SuppressWarnings("unchecked")
    public static <T extends JsonElement> T copy(T element) {
        if (element == null) {
            return null;
        }
        return (T) new JsonParser().parse(element.toString());
    }

    /** Copies every member of source into target, replacing members of the same name. */
    public static JsonObject merge(JsonObject target, JsonObject source) {
        for (Map.Entry<String, JsonElement> member : source.entrySet()) {
            target.add(member.getKey(), copy(member.getValue()));
        }
        return target;
    }

    /** The member as a string, or null when absent or JSON null. */
    public static String str(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The member as a long, or fallback when absent, JSON null or not a number. */
    public static long lng(JsonObject object, String name, long fallback) {
        String value = str(object, name);
        if (value == null) {
            return fallback;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The member as a boolean, or fallback when absent or JSON null. */
    public static boolean bool(JsonObject object, String name, boolean fallback) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsBoolean();
    }

    /** The member as an object, or null when absent or not an object. */
    public static JsonObject obj(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /** The member as an array, or an empty array when absent or not an array. */
    public static JsonArray arr(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /** True when the member's value equals the given value, numbers and strings compared as text. */
    public static boolean matches(JsonObject object, String name, Object value) {
        JsonElement member = object.get(name);
        if (member == null || member.isJsonNull()) {
            return value == null;
        }
        if (value == null || !member.isJsonPrimitive()) {
            return false;
        }
        return member.getAsString().equals(String.valueOf(value));
    }

    /** A JSON array of copies of the objects. */
    public static JsonArray copies(Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(copy(item));
        }
        return array;
    }

    /** A JSON primitive for a Java string, number or boolean. */
    public static JsonElement of(Object value) {
        if (value == null) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return new JsonPrimitive(String.valueOf(value));
    }
}
