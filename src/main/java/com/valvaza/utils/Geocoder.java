/*
 * Turns a free-text address into coordinates by querying a geocoding web API and reading lat and
 * lng from the first result's geometry.location object. Failures never throw. A URL or network
 * error returns an empty LatLon, and a JSON error returns whatever fields were already filled. An
 * unfilled LatLon holds 0 for both fields, the same as a real 0,0 point.
 */
package com.valvaza.utils;

import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for GEOCODING address to LAT/LNG
 *
 */
public class Geocoder {
    private static final String TAG = Geocoder.class.getSimpleName();

    private static final String GEOCODE_API_BASE = "http://maps.googleapis.com/maps/api/geocode/json";

    /**
     * Plain mutable holder; both fields stay 0.0 until a result is parsed into them.
     */
    public static class LatLon {
        public double lat;
        public double lon;
    }

    /**
     * Converts an address to lat/lng
     * @param address address to convert
     * @return LatLon with converted lat/lng, or LatLon with default/error values
     */
    public static LatLon getLatLongFromAddress(String address) {
        LatLon latlon = new LatLon();
        String jsonResults = "";
        try {
            StringBuilder sb = new StringBuilder(GEOCODE_API_BASE);

            sb.append("?sensor=false");
            // The address is URL-encoded as UTF-8 so spaces and punctuation survive the query
            // string; for example, a space becomes '+'.
            sb.append("&address=" + URLEncoder.encode(address, "utf8"));

            Log.d(TAG, "geocode url: " + sb.toString());

            URL url = new URL(sb.toString());

            jsonResults = HttpUtils.get(url);

        } catch (MalformedURLException e) {
            Log.e(TAG, "Error processing Geocode API URL", e);
            return latlon;
        } catch (IOException e) {
            Log.e(TAG, "Error connecting to Geocode API", e);
            return latlon;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonResults);
            JSONArray array = jsonObj.getJSONArray("results");

            // An empty results array leaves lat and lon at 0 and still reaches the log and return
            // below.
            if (array.length() > 0) {
                JSONObject res = array.getJSONObject(0);
                res = res.getJSONObject("geometry");
                res = res.getJSONObject("location");
                // If lat parses but lng is missing, the resulting JSONException leaves lat set and
                // lon at 0.
                latlon.lat = res.getDouble("lat");
                latlon.lon = res.getDouble("lng");
            }

            Log.d(TAG, "lat: " + latlon.lat + " lon: " + latlon.lon);

        } catch (JSONException e) {
            Log.e(TAG, "Error processing JSON results", e);
        }

        return latlon;
    }
}
