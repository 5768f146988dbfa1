/*
 * Event object pairing a fetched User with a requester ID string, both public fields set in its
 * constructor.
 */
package com.valvaza.events;

import com.valvaza.model.User;

public class OnUserFetchedEvent {
    public User user;
    public String requesterId;

    public OnUserFetchedEvent(User user, String requesterId) {
        super();
        this.user = user;
        this.requesterId = requesterId;
    }
}
