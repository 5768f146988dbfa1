package com.valvaza.services;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.valvaza.model.Place;
import com.valvaza.model.SearchResults;

import java.util.ArrayList;
import java.util.Map;

/**
 * Creates a consistent view of a single place, and ensures that separated calls to retrieve a place always retrieves a
 * single object.  It stores those objects in a single cache, so that each place only retrieved from the remote server a single
 * time.
 *
 * Entries are never deleted, and caching is only kept for the running instance.
 *
 */
public class PlaceManager {
    public static final String TAG = PlaceManager.class.getSimpleName();

    /**
     * Shared by every caller for the life of the process, and read or written only under the class
     * lock. Keyed by place id, and entries are only added or replaced, never removed.
     */
    private static final Map<String, Place> placeCache = Maps.newHashMap();

    private PlaceManager(){}

    /**
     * Get the place with the given id, the place reference will always point to an object that is unique to this instance
     * and will exist to the run of the applications.
     * @param id Id of place to search for.
     * @return An empty place object if not cached yet, or null if the id is null or empty
     */
    public static synchronized Place getPlace(String id) {
        Place place = null;
        // A null or empty id returns null and leaves the cache untouched.
        if (!Strings.isNullOrEmpty(id)) {
            if (placeCache.containsKey(id)) {
                place = placeCache.get(id);
            } else {
                // An empty placeholder is cached under the requested id, so repeated calls before
                // loading return this same object.
                place = new Place();
                putPlace(id, place);
            }
        }
        return place;
    }

    /**
     * Get a list of places from a list of place id's.  Null or empty ids are skipped, and the order of the remaining
     * items will be the same, however some place objects may be empty if extra data has not been pulled about those
     * places.
     * @param ids A list of place ids for which to retrieve
     * @return A list of place objects in the order of the @param ids, however some objects may not completely filled out,
     * see the <code>Place.isLoaded()</code> method to find out if the object has been filled out
     */
    public static ArrayList<Place> getPlaces(ArrayList<String> ids) {
        ArrayList<Place> places = null;
        if (ids != null) {
            // A null list gives null. The result can be shorter than ids because null or empty ids
            // are skipped.
            places = new ArrayList<Place>(ids.size());
            for (String id : ids) {
                Place p = getPlace(id);
                if (p != null) {
                    places.add(p);
                }
            }
        }
        return places;
    }

    public static ArrayList<String> getIds(ArrayList<Place> places) {
        ArrayList<String> ids = null;
        if (places != null) {
            ids = new ArrayList<String>(places.size());
            for (Place place : places) {
                // Every element must be non-null. Null ids are copied as they are.
                ids.add(place.getId());
            }
        }
        return ids;
    }

    public static ArrayList<Place> search(String term, LatLng position, int radius) {
        ArrayList<Place> places = null;
        try {
            SearchResults results = KinveyRequestFactory.placeSearch(term, position, radius).await();
            // Each result is stored under its own id, replacing any object already cached for that
            // id. Any failure in either request returns null.
            places = Lists.newArrayList(KinveyRequestFactory.getPlaces(results.getPlaceIds()).await());
            for(Place place : places) {
                putPlace(place);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Place Search: ", t);
        }
        return places;
    }

    public static Place[] getUsersPlacesBlocking(String userId, boolean onBucketList) {
        return getUsersPlacesBlocking(userId, onBucketList, 0);
    }

    /**
     * Returns null on any failure. Otherwise the places are cached before they are returned.
     */
    public static Place[] getUsersPlacesBlocking(String userId, boolean onBucketList, int skip) {
        Place[] places;
        KinveyRequestFactory.KinveyRequest<Place[]> request = KinveyRequestFactory.getUsersPlaces(userId, onBucketList, skip);
        try {
            places = request.await();
            putPlace(places);
        } catch (Throwable t) {
            Log.e(TAG, "GetUsersPlaces:", t);
            places = null;
        }
        return places;
    }

    public static void loadPlace(String id, final ResultCallback<Place> resultCallback) {
        final Place place = getPlace(id);
        // The id must be non-empty, since getPlace returns null otherwise.
        if (!place.isLoaded()) {
            KinveyRequestFactory.getPlaces(id).withResultCallback(new ResultCallback<Place[]>() {
                @Override
                public void onSuccess(Place[] result) {
                    if (result != null && result.length == 1) {
                        // The data is copied into the cached instance so earlier holders of it see
                        // the loaded data. putPlace then keeps that instance under its id, and the
                        // callback gets the same instance.
                        place.copyFrom(result[0]);
                        place.setLoaded(true);
                        putPlace(place);
                        resultCallback.onSuccess(getPlace(place.getId()));
                    } else {
                        // Anything other than exactly one result is reported through this
                        // callback's own onFailure.
                        onFailure(new IllegalAccessException("Could not get place"));
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    resultCallback.onFailure(error);
                }
            });
        } else {
            resultCallback.onSuccess(place);
        }
    }

    public static void getUsersPlaces(String userId, boolean onBucketList, final ResultCallback<Place[]> resultsCallback) {
        KinveyRequestFactory.KinveyRequest<Place[]> request = KinveyRequestFactory.getUsersPlaces(userId, onBucketList, 0);
        request.withResultCallback(new ResultCallback<Place[]>() {
            @Override
            public void onSuccess(Place[] results) {
                putPlace(results);
                resultsCallback.onSuccess(results);
            }

            @Override
            public void onFailure(Throwable e) {
                resultsCallback.onFailure(e);
            }
        });
    }

    private static void putPlace(Place place) {
        // A null place is logged under "N/A" and not stored.
        putPlace(place != null ? place.getId() : "N/A", place);
    }

    private static void putPlace(Place... places) {
        for(Place place : places) {
            putPlace(place);
        }
    }

    private static synchronized void putPlace(String id, Place place) {
        if (place != null) {
            // Any place with a non-empty id is marked loaded when it is cached, whatever its other
            // fields hold.
            if (!Strings.isNullOrEmpty(place.getId())) {
                place.setLoaded(true);
            }
            placeCache.put(id, place);
        } else {
            Log.e(TAG, "Failed to handle place, id: " + id);
        }
    }
}
