package com.valvaza.events;

import com.valvaza.ui.activity.BaseActivity;

/**
 * Signals a successful connection to Google.
 */
public class OnGoogleApiConnectedEvent {
    /**
     * Holds a reference to the activity, so keeping this event alive keeps that activity
     * reachable.
     */
    public BaseActivity baseActivity;

    public OnGoogleApiConnectedEvent(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }
}
