// Stand-in for the Google Geocoding web service (http://maps.googleapis.com/maps/api/geocode/json),
// which can't be reached here: a small HTTP server on this machine's loopback address that the app
// reaches as its HTTP proxy (system properties http.proxyHost / http.proxyPort, set by whoever
// starts it). It answers every place of the place directory (the file named by stubs.kinvey.places,
// default stubs/data/places.json) whose address contains the requested address, ignoring case.
package com.google.maps;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class GeocodingServer {
    private final HttpServer mServer;

    private GeocodingServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/maps/api/geocode/json", this::answer);
        mServer.start();
    }

    public static GeocodingServer start() throws IOException {
        return new GeocodingServer();
    }

    public String host() {
        return mServer.getAddress().getAddress().getHostAddress();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String address = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("address=")) {
                address = URLDecoder.decode(param.substring(8), "UTF-8").trim().toLowerCase(Locale.ROOT);
            }
        }
        JsonArray results = new JsonArray();
        try (Reader in = new InputStreamReader(new FileInputStream(
                System.getProperty("stubs.kinvey.places", "stubs/data/places.json")), StandardCharsets.UTF_8)) {
            for (JsonElement element : new JsonParser().parse(in).getAsJsonArray()) {
                JsonObject place = element.getAsJsonObject();
                if (!address.isEmpty() && place.has("address")
                        && place.get("address").getAsString().toLowerCase(Locale.ROOT).contains(address)) {
                    JsonObject location = new JsonObject();
                    location.add("lat", place.get("lat"));
                    location.add("lng", place.get("lng"));
                    JsonObject geometry = new JsonObject();
                    geometry.add("location", location);
                    // Each result holds only formatted_address and geometry.location; the real
                    // service also sends address_components, place_id, types and more geometry.
                    JsonObject result = new JsonObject();
                    result.add("formatted_address", place.get("address"));
                    result.add("geometry", geometry);
                    results.add(result);
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        // An empty or missing address gives ZERO_RESULTS here, while the real service answers
        // INVALID_REQUEST.
        body.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
