package com.valvaza.events;

import com.valvaza.model.Comment;
import com.valvaza.model.persist.FeedEntry;

import java.util.ArrayList;

/**
 * Carries a retrieved Feed Item together with its comments.
 */
public class OnFeedItemRetrievedEvent {
    /**
     * The comment list is stored by reference, not copied, so the sender's later changes show
     * through.
     */
    public FeedEntry feedEntry;
    public ArrayList<Comment> comments;

    public OnFeedItemRetrievedEvent(FeedEntry feedEntry, ArrayList<Comment> comments) {
        this.feedEntry = feedEntry;
        this.comments = comments;
    }
}
