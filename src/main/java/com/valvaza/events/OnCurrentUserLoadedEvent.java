/*
 * Event object carrying the loaded current User in a public field set by its constructor.
 */
package com.valvaza.events;

import com.valvaza.model.User;

public class OnCurrentUserLoadedEvent
{
	public User user;

	public OnCurrentUserLoadedEvent(User user)
	{
		this.user = user;
	}
}
