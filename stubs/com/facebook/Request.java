// Stand-in for the Facebook SDK 3 Graph Request: answers "me" and "my friends" from the configured
// Facebook person (see Session); without one the user is null and the friend list is null.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {
    private final GraphUserCallback mMeCallback;
    private final GraphUserListCallback mFriendsCallback;

    private Request(GraphUserCallback meCallback, GraphUserListCallback friendsCallback) {
        mMeCallback = meCallback;
        mFriendsCallback = friendsCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(null, callback);
    }

    /** Ignored: the answer always carries every field. */
    public void setParameters(Bundle parameters) {
    }

    /** Answers at once; the callback runs on the calling thread. */
    public Response executeAndWait() {
        JSONObject person = Session.person();
        if (mFriendsCallback != null) {
            List<GraphUser> friends = null;
            if (person != null) {
                friends = new ArrayList<>();
                JSONArray ids = person.optJSONArray("friends");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    friends.add(new GraphUser(new JSONObject(Collections.singletonMap("id", ids.optString(i)))));
                }
            }
            Response response = new Response(friends);
            mFriendsCallback.onCompleted(friends, response);
            return response;
        }
        GraphUser me = person == null ? null : new GraphUser(person);
        Response response = new Response(me);
        if (mMeCallback != null) {
            mMeCallback.onCompleted(me, response);
        }
        return response;
    }

    /** The callback runs on the main thread. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(this::executeAndWait);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }
}
