/*
 * Event object carrying a single Comment in a public field set by its constructor.
 */
package com.valvaza.events;

import com.valvaza.model.Comment;

public class OnCommentEnteredEvent {
    public Comment comment;

    public OnCommentEnteredEvent(Comment comment) {
        this.comment = comment;
    }
}
