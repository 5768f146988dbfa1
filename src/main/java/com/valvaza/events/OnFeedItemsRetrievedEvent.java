/*
 * Event object bundling a list of feed entries with a UUID and a tooMany flag, all exposed as
 * public fields assigned once in the constructor.
 */
package com.valvaza.events;

import com.valvaza.model.persist.FeedEntry;

import java.util.ArrayList;
import java.util.UUID;

public class OnFeedItemsRetrievedEvent
{
	public ArrayList<FeedEntry> feedEntries;
	public UUID uuid;
	public boolean tooMany;

	public OnFeedItemsRetrievedEvent(ArrayList<FeedEntry> feedEntries, UUID uuid, boolean tooMany)
	{
		this.feedEntries = feedEntries;
		this.uuid = uuid;
		this.tooMany = tooMany;
	}
}
