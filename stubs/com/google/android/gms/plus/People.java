// Stand-in for Play Services' Google+ People API: the configured person and the ids they see.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import org.json.JSONObject;

public class People {
    public Person getCurrentPerson(GoogleApiClient client) {
        JSONObject p = GoogleApiClient.signedInPerson();
        return new Person(p.optString("id"), p.optString("givenName"), p.optString("familyName"));
    }

    /** All of the person's "visible" ids in one page; pageToken is ignored. */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        return new PendingResult<>(new LoadPeopleResult(new PersonBuffer(GoogleApiClient.signedInPerson().optJSONArray("visible"))));
    }

    public static class LoadPeopleResult {
        private final PersonBuffer mPersonBuffer;

        LoadPeopleResult(PersonBuffer personBuffer) {
            mPersonBuffer = personBuffer;
        }

        public Status getStatus() {
            return Status.SUCCESS;
        }

        public PersonBuffer getPersonBuffer() {
            return mPersonBuffer;
        }
    }
}
