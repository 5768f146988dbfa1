/*
 * Holds one user's like state for one post as JSON: each @Key binds a private field to its
 * property name on the wire, and the getters and setters read and write those fields.
 */
package com.valvaza.model.query;

import com.google.api.client.util.Key;
import com.valvaza.model.GoBackGenericJson;

public class LikePost extends GoBackGenericJson {

    @Key("_id")
    private String mId;
    @Key("postId")
    private String mPostId;
    @Key("userId")
    private String mUserId;
    @Key("like")
    private boolean mLiked;

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String postId) {
        mPostId = postId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public boolean isLiked() {
        return mLiked;
    }

    public void setLiked(boolean liked) {
        mLiked = liked;
    }
}
