/*
 * Event object carrying a float rating and a would-go-back flag as public fields set by its
 * constructor.
 */
package com.valvaza.events;

public class OnRatingsEnteredEvent {
    public float rating;
    public boolean wouldGoBack;

    public OnRatingsEnteredEvent(float rating, boolean wouldGoBack) {
        this.rating = rating;
        this.wouldGoBack = wouldGoBack;
    }
}
