// Stand-in for Kinvey's file upload listener (not served by any registry).
package com.kinvey.java.core;

import com.kinvey.java.model.FileMetaData;

import java.io.IOException;

public interface MetaUploadProgressListener extends KinveyClientCallback<Void> {
    void progressChanged(MediaHttpUploader uploader) throws IOException;

    void metaDataRetrieved(FileMetaData metaData);
}
