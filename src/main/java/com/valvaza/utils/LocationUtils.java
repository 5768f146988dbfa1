package com.valvaza.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Utility class for location helper methods
 *
 */
public final class LocationUtils {
    /**
     * The earth's radius in miles (69.055 miles per degree), so 3956.6 miles converts to 1.0.
     */
    public static final double MILES_PER_EARTH_RADIAN = 69.055 * 180 / Math.PI;
    private static final double METERS_PER_MILE = 1609.34f;

    /*
     * Request code for resolving a connection failure
     */
    public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Shared mutable state. It stays null until setLastKnownLocation is called.
     */
    public static LatLng sLastKnownLocation;

    /**
     * Convert miles to radians
     * @param miles miles to convert
     * @return miles in radian
     */
    public static double milesToRadians(double miles) {
        return miles / MILES_PER_EARTH_RADIAN;
    }

    /**
     * Get latlng from a location
     * @param currentLocation location
     * @return latlng object
     */
    public static LatLng getLatLng(Location currentLocation) {
        // A null location maps to 0,0 rather than null.
        if (currentLocation != null) {
            return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }

        return new LatLng(0, 0);
    }

    /**
     * Converts meters to miles
     * @param meters meters
     * @return miles
     */
    public static double metersToMiles(double meters) {
        // For example, 1609.34 meters gives 1.0 mile.
        return meters / METERS_PER_MILE;
    }

    /**
     * Converts miles to meters
     * @param mile miles
     * @return meters
     */
    public static double milesToMeter(double mile) {
        return mile * METERS_PER_MILE;
    }

    /**
     * Return the last known location
     * @return the last location we got from location services
     */
    public static LatLng getLastKnownLocation() {
        return sLastKnownLocation;
    }

    public static void setLastKnownLocation(LatLng latLng) {
        sLastKnownLocation = latLng;
    }
}
