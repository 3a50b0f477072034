package com.jalvono.delphi.obu.data.rest.location.geofence;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

/**
 * Converts a geofence outline to and from its JSON text, an array of points such as
 * [{"latitude":43.65,"longitude":-79.38}]. The same text is stored in the database and sent to
 * the cloud.
 */
public class OutlineCoordinatesJsonConverter {

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private OutlineCoordinates outlineCoordinates;
    private String json;

    public OutlineCoordinatesJsonConverter(OutlineCoordinates outlineCoordinates) {
        this.outlineCoordinates = outlineCoordinates;
    }

    public OutlineCoordinatesJsonConverter(String json) {
        this.json = json;
    }

    /**
     * The outline as a JSON array; a null outline gives an empty array.
     */
    public String toJson() {
        if (json == null) {
            json = toJsonArray(outlineCoordinates).toString();
        }
        return json;
    }

    /**
     * The outline read from the JSON text; null or empty text gives an empty outline.
     */
    public OutlineCoordinates toOutlineCoordinates() {
        if (outlineCoordinates == null) {
            OutlineCoordinates coordinates = new OutlineCoordinates();
            if (json != null && json.trim().length() > 0) {
                coordinates = fromJsonArray(new JsonParser().parse(json));
            }
            outlineCoordinates = coordinates;
        }
        return outlineCoordinates;
    }

    static JsonArray toJsonArray(OutlineCoordinates coordinates) {
        JsonArray array = new JsonArray();
        if (coordinates != null) {
            for (LatLon point : coordinates) {
                JsonObject object = new JsonObject();
                object.addProperty(LATITUDE, point.latitude);
                object.addProperty(LONGITUDE, point.longitude);
                array.add(object);
            }
        }
        return array;
    }

    static OutlineCoordinates fromJsonArray(JsonElement element) {
        OutlineCoordinates coordinates = new OutlineCoordinates();
        if (element != null && element.isJsonArray()) {
            for (JsonElement pointElement : element.getAsJsonArray()) {
                JsonObject point = pointElement.getAsJsonObject();
                coordinates.add(new LatLon(point.get(LATITUDE).getAsDouble(), point.get(LONGITUDE).getAsDouble()));
            }
        }
        return coordinates;
    }
}
