/*
 * Serves the app's Baidu and Google map requests from the store's "addresses" collection, so only
 * seeded places can ever be found. register binds each resource path to a handler, and the
 * handlers read their query parameters through point and parse, which abort the call with status
 * 400 when a value is missing or malformed.
 */
package com.jalvono.delphi.obu.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Cloud stand-in (test code, not part of the app): the third-party map services the app calls
 * directly, answered from the stand-in's address data ("addresses": name, street, street_number,
 * district, city, province, latitude, longitude). Baidu place search (the places whose text holds
 * every word of the query, nearest to the given point first, at most 10), Baidu forward geocoder
 * (the first such place) and reverse geocoder (the place nearest to the point), in Baidu's JSON
 * shapes; Baidu and Google static map images, drawn as a PNG of the asked size (Google, at most
 * 640 px a side; Baidu 400x300) with a grid that tightens as the zoom grows and a pin at the centre.
 */
final class ThirdPartyRoutes implements Cloud.Routes {

    private static final int MAX_SEARCH_RESULTS = 10;
    private static final int MAX_IMAGE_SIDE = 640;

    @Override
    public void register(Cloud cloud) {
        cloud.onOpen("GET", "BaiduSearchAddressResourcePath", this::placeSearch);
        cloud.onOpen("GET", "BaiduForwardGeocoderResourcePath", this::forwardGeocode);
        cloud.onOpen("GET", "BaiduReverseGeocoderResourcePath", this::reverseGeocode);
        cloud.onOpen("GET", "BaiduMapsStaticImageResourcePath", this::baiduStaticImage);
        cloud.onOpen("GET", "GoogleMapsStaticImageResourcePath", this::googleStaticMap);
    }

    // ---- Baidu place search and geocoder

    private Reply placeSearch(Call call) {
        double[] center = point(call.param("location"), false);
        List<JsonObject> found = matching(call.store(), call.param("address"));
        sortByDistance(found, center[0], center[1]);
        JsonArray results = new JsonArray();
        for (JsonObject place : found.subList(0, Math.min(MAX_SEARCH_RESULTS, found.size()))) {
            JsonObject result = new JsonObject();
            result.addProperty("name", Json.str(place, "name"));
            result.addProperty("address", addressLine(place));
            result.add("location", location(number(place, "latitude"), number(place, "longitude")));
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.add("results", results);
        return Reply.ok(answer);
    }

    private Reply forwardGeocode(Call call) {
        // Only a seeded place can match, and any other address gives status 1, whereas Baidu's
        // geocoder resolves addresses from its own map data.
        List<JsonObject> found = matching(call.store(), call.param("address"));
        if (found.isEmpty()) {
            return Reply.ok(noResult());
        }
        JsonObject place = found.get(0);
        return Reply.ok(geocoderAnswer(place, number(place, "latitude"), number(place, "longitude")));
    }

    private Reply reverseGeocode(Call call) {
        double latitude = parse(call.param("latitude"));
        double longitude = parse(call.param("longitude"));
        List<JsonObject> places = call.store().list("addresses");
        if (places.isEmpty()) {
            return Reply.ok(noResult());
        }
        sortByDistance(places, latitude, longitude);
        // Baidu answers with the address at the point itself; here the answer is the nearest
        // seeded place however far off it is, while the location echoes the queried point.
        return Reply.ok(geocoderAnswer(places.get(0), latitude, longitude));
    }

    /** The places whose text holds every word of the query (case ignored); none for a blank query. */
    static List<JsonObject> matching(Store store, String query) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        String[] words = query == null ? new String[0] : query.trim().toLowerCase(Locale.ROOT).split("[\\s,]+");
        if (words.length == 0 || words[0].isEmpty()) {
            return found;
        }
        for (JsonObject place : store.list("addresses")) {
            String text = (Json.str(place, "name") + " " + addressLine(place)).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(place);
            }
        }
        return found;
    }

    private static JsonObject geocoderAnswer(JsonObject place, double latitude, double longitude) {
        JsonObject component = new JsonObject();
        for (String member : new String[] {"street", "street_number", "district", "city", "province"}) {
            component.addProperty(member, Json.str(place, member) == null ? "" : Json.str(place, member));
        }
        JsonObject result = new JsonObject();
        result.add("location", location(latitude, longitude));
        result.add("addressComponent", component);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.add("result", result);
        return answer;
    }

    private static JsonObject noResult() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        return answer;
    }

    /** "street street_number, district, city, province" with the empty parts left out. */
    private static String addressLine(JsonObject place) {
        StringBuilder line = new StringBuilder(join(" ", Json.str(place, "street"), Json.str(place, "street_number")));
        for (String part : new String[] {Json.str(place, "district"), Json.str(place, "city"), Json.str(place, "province")}) {
            if (part != null && !part.isEmpty()) {
                line.append(line.length() > 0 ? ", " : "").append(part);
            }
        }
        return line.toString();
    }

    private static String join(String separator, String a, String b) {
        if (a == null || a.isEmpty()) {
            return b == null ? "" : b;
        }
        return b == null || b.isEmpty() ? a : a + separator + b;
    }

    private static JsonObject location(double latitude, double longitude) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", latitude);
        location.addProperty("lng", longitude);
        return location;
    }

    static void sortByDistance(List<JsonObject> places, final double latitude, final double longitude) {
        Collections.sort(places, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
            }
        });
    }

    private static double distance(JsonObject place, double latitude, double longitude) {
        double dLat = number(place, "latitude") - latitude;
        double dLon = (number(place, "longitude") - longitude) * Math.cos(Math.toRadians(latitude));
        return dLat * dLat + dLon * dLon;
    }

    // ---- static maps

    private Reply baiduStaticImage(Call call) throws IOException {
        double[] center = point(call.param("longitude") + "," + call.param("latitude"), true);
        return image(400, 300, center[0], center[1], parse(call.param("zoomLevel")));
    }

    private Reply googleStaticMap(Call call) throws IOException {
        double[] center = point(call.param("latitude") + "," + call.param("longitude"), false);
        String[] size = call.param("mapSize").split("x");
        if (size.length != 2) {
            return Reply.status(400);
        }
        return image((int) parse(size[0]), (int) parse(size[1]), center[0], center[1], parse(call.param("zoomLevel")));
    }

    private static Reply image(int width, int height, double latitude, double longitude, double zoom) throws IOException {
        if (width < 1 || height < 1 || width > MAX_IMAGE_SIDE || height > MAX_IMAGE_SIDE || zoom < 0 || zoom > 21) {
            return Reply.status(400);
        }
        // Both real services return rendered map imagery; this draws only a flat background, a
        // grid and a red dot at the centre, so the picture holds no place data.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEE, 0xEA, 0xE0));
        g.fillRect(0, 0, width, height);
        // Grid lines fixed to the coordinates, closer together the further the map is zoomed in.
        int spacing = Math.max(8, (int) Math.round(8 * Math.pow(2, zoom / 4)));
        int offsetX = (int) Math.floorMod(Math.round(longitude * 1000), spacing);
        int offsetY = (int) Math.floorMod(Math.round(latitude * 1000), spacing);
        g.setColor(new Color(0xC8, 0xC4, 0xBA));
        for (int x = offsetX; x < width; x += spacing) {
            g.drawLine(x, 0, x, height);
        }
        for (int y = offsetY; y < height; y += spacing) {
            g.drawLine(0, y, width, y);
        }
        g.setColor(new Color(0xD0, 0x30, 0x30));
        int radius = Math.max(3, Math.min(width, height) / 20);
        g.fillOval(width / 2 - radius, height / 2 - radius, 2 * radius, 2 * radius);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Reply.bytes(200, "image/png", png.toByteArray());
    }

    // ---- parameters

    /** A "first,second" pair of degrees as {latitude, longitude} (swapped when lonFirst); bad → 400. */
    private static double[] point(String pair, boolean lonFirst) {
        String[] parts = pair == null ? new String[0] : pair.split(",");
        if (parts.length != 2) {
            throw Reply.status(400).abort();
        }
        double first = parse(parts[0]);
        double second = parse(parts[1]);
        return lonFirst ? new double[] {second, first} : new double[] {first, second};
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number.trim());
        } catch (RuntimeException e) {
            throw Reply.status(400).abort();
        }
    }

    private static double number(JsonObject object, String member) {
        String value = Json.str(object, member);
        return value == null ? 0 : Double.parseDouble(value);
    }
}
