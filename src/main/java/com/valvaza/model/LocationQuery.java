package com.valvaza.model;

import com.google.api.client.util.Key;

/**
 * The feed's location filter, sent under the Filters' location key.
 */
public class LocationQuery extends GoBackGenericJson {
    @Key("near")
    private NearQuery mNear;

    public LocationQuery(NearQuery near) {
        mNear = near;
    }
}
