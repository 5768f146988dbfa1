/*
 * Checks Geocoder.getLatLongFromAddress against a local GeocodingServer reached through the JVM's
 * HTTP proxy properties. A known address yields its coordinates, while an unknown address or a
 * stopped server yields 0,0.
 */
package com.valvaza.utils;

import static org.junit.Assert.assertEquals;

import com.google.maps.GeocodingServer;
import com.valvaza.AppTestCase;

import org.junit.After;
import org.junit.Test;

public class GeocoderTest extends AppTestCase {

    private GeocodingServer server;

    private void startServer() throws Exception {
        // The place directory is set before the server starts; the expected coordinates match
        // these entries.
        setting("stubs.kinvey.places", "[{'_id': 'x1', 'name': 'Cafe Uno', 'address': 'Main St 1, Springfield', 'lat': 42.5, 'lng': 23.25},"
                + " {'_id': 'x2', 'name': 'Bar Due', 'address': 'Elm St 2, Springfield', 'lat': 41.5, 'lng': 22.75}]");
        server = GeocodingServer.start();
        // Plain HTTP requests from this JVM now go through the local server.
        System.setProperty("http.proxyHost", server.host());
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that later tests do not send HTTP to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void assertLatLon(double lat, double lon, Geocoder.LatLon latLon) {
        assertEquals(lat, latLon.lat, 1e-9);
        assertEquals(lon, latLon.lon, 1e-9);
    }

    @Test
    public void addressIsGeocodedThroughTheGeocodingService() throws Exception {
        startServer();
        // Lower-case input still finds Elm St 2, so the lookup ignores case.
        assertLatLon(41.5, 22.75, Geocoder.getLatLongFromAddress("elm st 2, Springfield"));
    }

    @Test
    public void unknownAddressOrNoServiceYieldsTheDefault() throws Exception {
        startServer();
        assertLatLon(0, 0, Geocoder.getLatLongFromAddress("Oak St 3 & Co"));
        // Once the server is stopped mid-test, even a known address falls back to the default.
        server.stop();
        assertLatLon(0, 0, Geocoder.getLatLongFromAddress("Main St 1, Springfield"));
    }
}
