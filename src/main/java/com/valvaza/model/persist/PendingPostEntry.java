/*
 * A post waiting to upload, holding a Post payload and the files to send with it. The entry never
 * goes stale. The file list is kept as JSON in pendingFilePathsJsonArray. setOtherData and
 * prepForSave both write that JSON and restamp postingDate. getFilesToUpload parses it back into
 * filesToUpload on first use.
 */
package com.valvaza.model.persist;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvaza.model.Post;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class PendingPostEntry extends BaseEntry<Post> {

    private Date postingDate;

    private String pendingFilePathsJsonArray;

    private transient List<File> filesToUpload;

    @Override
    protected long getExpirationTime() {
        // Long.MAX_VALUE keeps isStale false for any clock value.
        return Long.MAX_VALUE;
    }

    public List<File> getFilesToUpload() {
        // The list is parsed once and then cached. This returns null when no list was set and the
        // stored JSON is empty.
        if (filesToUpload == null && !Strings.isNullOrEmpty(pendingFilePathsJsonArray)) {
            Type collectionType = new TypeToken<List<File>>() {
            }.getType();
            filesToUpload = new Gson().fromJson(pendingFilePathsJsonArray, collectionType);
        }
        return filesToUpload;
    }

    @Override
    protected Post parsePayload() {
        Post item = null;
        if (!Strings.isNullOrEmpty(payLoad)) {
            item = Post.parseJson(payLoad, Post.class);
        }
        return item;
    }

    @Override
    public void setPayload(Post tPayload) {
        super.setPayload(tPayload);
    }

    public void setOtherData(List<File> filesToUpload) {
        this.filesToUpload = filesToUpload;
        refreshOtherData();
    }

    private void refreshOtherData() {
        postingDate = new Date();
        // Called on every save, so postingDate reflects the last save rather than when the post
        // was created.
        pendingFilePathsJsonArray = new Gson().toJson(filesToUpload);
    }

    @Override
    public void prepForSave() {
        super.prepForSave();
        refreshOtherData();
    }
}
