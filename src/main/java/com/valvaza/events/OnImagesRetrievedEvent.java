package com.valvaza.events;

import com.valvaza.model.ImageResults;

/**
 * Carries the results of an Image Search.
 *
 */
public class OnImagesRetrievedEvent
{
	/**
	 * Holds the results object as given; its URL list may still be null.
	 */
	public ImageResults imageResults;

	public OnImagesRetrievedEvent(ImageResults imageResults)
	{
		this.imageResults = imageResults;
	}
}
