// Stand-in for Kinvey's file metadata (not served by any registry).
package com.kinvey.java.model;

import com.google.api.client.json.GenericJson;

public class FileMetaData extends GenericJson {
    public String getId() {
        return (String) get("_id");
    }

    public void setFileName(String fileName) {
        put("_filename", fileName);
    }

    public void setPublic(boolean isPublic) {
        put("_public", isPublic);
    }

    public void setAcl(KinveyMetaData.AccessControlList acl) {
        put("_acl", acl);
    }

    public String getDownloadURL() {
        return (String) get("_downloadURL");
    }
}
