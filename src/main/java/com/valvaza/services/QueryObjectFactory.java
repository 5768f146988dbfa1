/*
 * Builds the request bodies sent to the backend. Each static method pairs a fixed key array with a
 * value array in the same order and passes both to GoBackGenericJson.newGenericObject, so keys[i]
 * names values[i].
 */
package com.valvaza.services;

import com.google.android.gms.maps.model.LatLng;
import com.valvaza.app.Kinvey;
import com.valvaza.model.Filters;
import com.valvaza.model.GoBackGenericJson;

class QueryObjectFactory {
    private static final String TAG = QueryObjectFactory.class.getSimpleName();

    private QueryObjectFactory() {
        // Prevent Instantiation
    }

    static GoBackGenericJson getFeedPostsQuery(Filters filters) {
        String[] keys = new String[] {"userId", "filters"};
        // The user id is read from the client at each call, so the query follows whoever is signed
        // in at that moment.
        Object[] values = new Object[] {Kinvey.client().user().getId(), filters};
        return GoBackGenericJson.newGenericObject(keys, values);
    }

    static GoBackGenericJson getPlaceSearchQuery(String term, LatLng position, int radius) {
        String[] keys = new String[] { "keyword", "lat", "lng", "radius" };
        // position must not be null; latitude and longitude are sent as two separate fields.
        Object[] values = new Object[] { term, position.latitude, position.longitude, radius };
        return GoBackGenericJson.newGenericObject(keys, values);
    }

    static GoBackGenericJson getImagesQuery(String type, String id) {
        String[] keys = new String[] { "type", "typeId" };
        Object[] values = new Object[] { type, id };
        return GoBackGenericJson.newGenericObject(keys, values);
    }
}
