// Stand-in for Play Services' Google+ PersonBuffer: people known by their ids only.
package com.google.android.gms.plus.model.people;

import org.json.JSONArray;

public class PersonBuffer {
    private final JSONArray mIds;

    /** @param ids the people's Google ids; null means none */
    public PersonBuffer(JSONArray ids) {
        mIds = ids == null ? new JSONArray() : ids;
    }

    public int getCount() {
        return mIds.length();
    }

    public Person get(int position) {
        return new Person(mIds.optString(position), null, null);
    }

    public void close() {
    }
}
