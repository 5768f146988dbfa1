// Stand-in for Kinvey's entity metadata (not served by any registry): the access control list.
package com.kinvey.java.model;

import com.google.api.client.json.GenericJson;

public class KinveyMetaData {
    public static class AccessControlList extends GenericJson {
        public void setGloballyReadable(boolean readable) {
            put("gr", readable);
        }
    }
}
