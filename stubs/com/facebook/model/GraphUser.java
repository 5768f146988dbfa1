// Stand-in for the Facebook SDK 3 GraphUser: a view of the person's JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
    private final JSONObject mJson;

    public GraphUser(JSONObject json) {
        mJson = json;
    }

    public String getId() {
        return mJson.optString("id");
    }

    public String getFirstName() {
        return mJson.optString("first_name");
    }

    public String getLastName() {
        return mJson.optString("last_name");
    }

    /** @return the JSON value, or null when absent */
    public Object getProperty(String propertyName) {
        return mJson.opt(propertyName);
    }
}
