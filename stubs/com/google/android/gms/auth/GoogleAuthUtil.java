// Stand-in for Play Services' GoogleAuthUtil: hands out a token naming the configured Google person.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

import java.io.IOException;

public final class GoogleAuthUtil {
    /**
     * @return "google-token-" + the person's id when accountName is the configured person's account
     * @throws GoogleAuthException without a person, or for any other account
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        JSONObject person = GoogleApiClient.signedInPerson();
        String account = person == null ? null : person.optString("account", null);
        if (account == null || !account.equals(accountName)) {
            throw new GoogleAuthException("No Google account " + accountName);
        }
        return "google-token-" + person.optString("id");
    }
}
