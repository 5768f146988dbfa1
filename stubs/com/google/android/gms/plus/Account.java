// Stand-in for Play Services' Google+ Account API: the configured person's account name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

public class Account {
    public String getAccountName(GoogleApiClient client) {
        JSONObject person = GoogleApiClient.signedInPerson();
        return person == null ? null : person.optString("account", null);
    }
}
