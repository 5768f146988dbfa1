// Stand-in for Kinvey's user entity (not served by any registry): the user's fields as JSON.
package com.kinvey.java;

import com.google.api.client.json.GenericJson;

public class User extends GenericJson {
    public String getId() {
        return (String) get("_id");
    }
}
