package com.valvaza.model;

import com.google.api.client.util.Key;
import com.valvaza.constants.JsonKeys;

/**
 * A point and a radius in meters: matches what lies within maxDistance of lat/lng.
 */
public class NearQuery extends GoBackGenericJson {
    @Key(JsonKeys.KEY_LAT)
    private double mLat;
    @Key(JsonKeys.KEY_LNG)
    private double mLng;
    @Key("maxDistance")
    private double mMaxDistance;

    public NearQuery(double lat, double lng, double maxDistance) {
        mLat = lat;
        mLng = lng;
        mMaxDistance = maxDistance;
    }
}
