// Stand-in for Play Services' Google+ Person.
package com.google.android.gms.plus.model.people;

public class Person {
    private final String mId;
    private final Name mName;

    public Person(String id, String givenName, String familyName) {
        mId = id;
        mName = new Name(givenName, familyName);
    }

    public String getId() {
        return mId;
    }

    public Name getName() {
        return mName;
    }

    public static class Name {
        private final String mGivenName;
        private final String mFamilyName;

        Name(String givenName, String familyName) {
            mGivenName = givenName;
            mFamilyName = familyName;
        }

        public String getGivenName() {
            return mGivenName;
        }

        public String getFamilyName() {
            return mFamilyName;
        }
    }
}
