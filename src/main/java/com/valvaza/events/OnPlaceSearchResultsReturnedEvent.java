package com.valvaza.events;

import com.valvaza.model.Place;

import java.util.ArrayList;

/**
 * Carries the list of places returned for a search query.
 *
 */
public class OnPlaceSearchResultsReturnedEvent
{
	/**
	 * Pairs the result list with the query string that produced it.
	 */
	public String query;
	public ArrayList<Place> places;

	public OnPlaceSearchResultsReturnedEvent(String query, ArrayList<Place> places)
	{
		this.query = query;
		this.places = places;
	}
}
