/*
 * Supplies the Gson used by the geofence calls. Outlines are handed to the converter's static
 * array methods instead of going through Gson's default field reflection. Each build() returns a
 * new, separately configured instance.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;

import java.lang.reflect.Type;

/**
 * Builds the Gson that reads and writes geofences, with each outline in the form
 * OutlineCoordinatesJsonConverter gives it.
 */
public final class GeofenceGsonBuilder {

    /**
     * Private so the class cannot be instantiated.
     */
    private GeofenceGsonBuilder() {
    }

    public static Gson build() {
        // registerTypeAdapter matches OutlineCoordinates exactly, not its subclasses. A JSON null
        // or a null field skips the adapter and stays null.
        return new GsonBuilder()
                .registerTypeAdapter(OutlineCoordinates.class, new OutlineCoordinatesAdapter())
                .create();
    }

    private static class OutlineCoordinatesAdapter implements JsonSerializer<OutlineCoordinates>, JsonDeserializer<OutlineCoordinates> {

        @Override
        public JsonElement serialize(OutlineCoordinates src, Type typeOfSrc, JsonSerializationContext context) {
            return OutlineCoordinatesJsonConverter.toJsonArray(src);
        }

        @Override
        public OutlineCoordinates deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // An element that is not an array yields an empty outline rather than an error.
            return OutlineCoordinatesJsonConverter.fromJsonArray(json);
        }
    }
}
