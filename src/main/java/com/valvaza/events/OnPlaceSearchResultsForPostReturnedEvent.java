package com.valvaza.events;

import com.valvaza.model.Place;

import java.util.ArrayList;

/**
 * Carries a set of Places to be presented as matches for a post.
 */
public class OnPlaceSearchResultsForPostReturnedEvent {
    /**
     * The place list is stored by reference; an empty list passes through unchanged.
     */
    public ArrayList<Place> places;

    public OnPlaceSearchResultsForPostReturnedEvent(ArrayList<Place> places) {
        this.places = places;
    }
}
