package com.valvaza.events;

import com.valvaza.model.Place;

/**
 * Carries a single loaded Place.
 *
 */
public class OnPlaceLoadedEvent
{
	/**
	 * A single Place reference, stored without checks.
	 */
	public Place place;

	public OnPlaceLoadedEvent(Place place)
	{
		this.place = place;
	}
}
