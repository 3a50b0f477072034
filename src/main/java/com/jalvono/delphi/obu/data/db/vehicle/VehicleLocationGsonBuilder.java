/*
 * Creates a Gson whose registered Date deserializer handles every Date field. A JSON number is
 * taken as epoch milliseconds. A string is tried against the ISO patterns in order until one
 * parses.
 */
package com.jalvono.delphi.obu.data.db.vehicle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the Gson that reads pushed vehicle locations, whose dateObserved comes either as epoch
 * milliseconds or as an ISO-8601 text such as "2015-06-01T10:15:30Z" or "2015-06-01T10:15:30+0200".
 */
public final class VehicleLocationGsonBuilder {

    /**
     * The first two patterns read a trailing Z as a literal, so the UTC zone set below gives them
     * their meaning. The third reads a numeric offset such as +0200, which the parser applies
     * instead of UTC.
     */
    private static final String[] ISO_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ssZ"};

    private VehicleLocationGsonBuilder() {
    }

    public static Gson build() {
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
    }

    private static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return new Date(primitive.getAsLong());
            }
            String text = primitive.getAsString();
            for (String pattern : ISO_PATTERNS) {
                // A new formatter is made for each attempt, since SimpleDateFormat keeps mutable
                // parse state and is not thread-safe.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    return format.parse(text);
                } catch (ParseException e) {
                    // try the next pattern
                }
            }
            // Reached only when all three patterns fail, for example on a time without seconds
            // such as "2015-06-01T10:15".
            throw new JsonParseException("not a date: " + text);
        }
    }
}
