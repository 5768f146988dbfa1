package com.valvaza.model;

import com.google.api.client.util.Key;
import com.google.common.base.Strings;
import com.valvaza.constants.JsonKeys;
import com.valvaza.constants.KinveyKeys;

/**
 * A backend user. Only strings are kept, so the Gson round trip of UserEntry keeps every field.
 */
public class User extends GoBackGenericJson {
    @Key(JsonKeys.KEY_ID)
    private String mId;
    @Key("username")
    private String mUsername;
    @Key("first_name")
    private String mFirstName;
    @Key("last_name")
    private String mLastName;
    @Key(KinveyKeys.PROPERTY_FACEBOOK_ID)
    private String mFacebookId;
    @Key(KinveyKeys.PROPERTY_GOOGLE_ID)
    private String mGoogleId;
    @Key("image_url")
    private String mImageUrl;

    public User() {
    }

    /**
     * Copies every field of the backend user; a null user gives an empty one.
     */
    public User(com.kinvey.java.User user) {
        copyFrom(user);
    }

    public String getId() {
        return mId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public boolean isFacebookUser() {
        return !Strings.isNullOrEmpty(mFacebookId);
    }

    public boolean isGoogleUser() {
        return !Strings.isNullOrEmpty(mGoogleId);
    }

    /**
     * The stored photo URL, else the profile photo of the network the user signed in with, else
     * null.
     */
    public String getImageUrl() {
        if (!Strings.isNullOrEmpty(mImageUrl)) {
            return mImageUrl;
        } else if (isFacebookUser()) {
            return "https://graph.facebook.com/" + mFacebookId + "/picture?type=large";
        } else if (isGoogleUser()) {
            return "https://plus.google.com/s2/photos/profile/" + mGoogleId + "?sz=200";
        }
        return null;
    }
}
