/*
 * Carries one user's report of one post as JSON, with each @Key binding a private field to its
 * wire property name; the accessors cover the post and user ids.
 */
package com.valvaza.model.query;

import com.google.api.client.util.Key;
import com.valvaza.model.GoBackGenericJson;

public class ReportPost extends GoBackGenericJson {

    @Key("_id")
    private String mId;
    @Key("postId")
    private String mPostId;
    @Key("userId")
    private String mUserId;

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
}
