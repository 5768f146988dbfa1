/*
 * Uploads every stored pending post in the background. For each entry its image files are uploaded
 * first and their IDs and download URLs are added to the post payload; then the post is saved and
 * the entry deleted. A failed upload leaves the entry stored and re-enables
 * ConnectionChangeBroadcastReceiver so a later connectivity change starts this service again. Full
 * success clears the image cache once no pending posts remain.
 */
package com.valvaza.app.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.valvaza.app.receiver.ConnectionChangeBroadcastReceiver;
import com.valvaza.model.Post;
import com.valvaza.model.persist.PendingPostEntry;
import com.valvaza.services.Data;
import com.valvaza.services.KinveyRequestFactory;
import com.valvaza.utils.FileUtils;
import com.kinvey.java.model.FileMetaData;
import com.kinvey.java.model.KinveyMetaData;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PostService extends IntentService {

    private static final String TAG = PostService.class.getSimpleName();

    public PostService() {
        super(TAG);
    }

    public PostService(String name) {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Failure is not retried here; the retry waits for the next network change seen by the
        // re-enabled receiver.
        boolean successful = uploadAllPendingPosts();
        if (!successful) {
        	PackageManager pm = this.getPackageManager();
        	ComponentName cn = new ComponentName(this, ConnectionChangeBroadcastReceiver.class);
        	pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
        	Log.e(TAG, "Success");
        	// cleanCacheImages reads the pending count again and leaves the cache alone if any
        	// entry is stored by then.
        	cleanCacheImages(this);
        }
    }
    
    private boolean uploadAllPendingPosts() {
    	List<PendingPostEntry> entries = Data.get(PendingPostEntry.class);
    	boolean successful = true;
    	if (entries != null) {
    		for (PendingPostEntry entry : entries) {
    			// After one failure the && short-circuits, so later entries are not attempted at
    			// all: with entries A, B, C where B fails, C stays pending and the result is
    			// false. A null list counts as success.
    			if (successful && uploadPost(entry)) {
    				successful = true;
    			} else {
    				successful = false;
    			}
    		}
    	}
    	
    	return successful;
    }

    /**
     * Returns true for a null entry as well as for a full upload. Images go before the post so the
     * payload already carries their IDs and URLs when it is sent.
     */
    private boolean uploadPost(PendingPostEntry entry) {
        if (entry == null) {
            Log.e(TAG, "Pending post entry does not exist!");
        } else {
            try {
                saveImages(entry);
                savePost(entry.getPayload());
                Data.delete(entry);
            } catch (Throwable t) {
            	Log.e(TAG, "Failed to upload post " + entry.getId(), t);
                // Storing the entry again keeps it pending; files uploaded before the failure have
                // already been deleted locally.
                Data.put(entry);
                return false;
            }
        }
        return true;
    }

    private void savePost(Post post) throws Throwable {
        
        Post savedPost = KinveyRequestFactory.savePost(post).await();
        // A null result or one without an ID counts as a failed save, so the entry is kept.
        if (savedPost == null || Strings.isNullOrEmpty(savedPost.getId())) {
            throw new PostingFailedException("Error on post upload: " + savedPost);
        }
    }

    private void saveImages(PendingPostEntry entry) throws Throwable {

        List<File> filesToUpload = entry.getFilesToUpload();
        if (filesToUpload == null || filesToUpload.size() == 0) return;

        for (Iterator<File> iter = filesToUpload.iterator(); iter.hasNext();) {

            File f = iter.next();

            uploadFile(f, entry.getPayload());
            f.delete();

            // Removing each file through the iterator right after its upload and delete means an
            // exception leaves only the failed and unreached files in the list.
            iter.remove();
        }
    }

    private static class PostingFailedException extends Exception {
        public PostingFailedException(String details) {
            super(details);
        }
    }

    private void uploadFile(File f, Post associatedPost) throws Throwable {
        // A missing file is only logged and raises nothing, so saveImages still deletes it and
        // drops it from the list.
        if (f.exists()) {
            FileMetaData metaData = new FileMetaData();
            metaData.setPublic(true);

            metaData.setFileName(f.getName());

            KinveyMetaData.AccessControlList acl = new KinveyMetaData.AccessControlList();
            acl.setGloballyReadable(true);
            metaData.setAcl(acl);

            FileMetaData uploadedMetaData = KinveyRequestFactory.uploadFile(metaData, f).await();
            if (uploadedMetaData == null || Strings.isNullOrEmpty(uploadedMetaData.getId())) {
                throw new PostingFailedException("Invalid file metadata: " + uploadedMetaData);
            }

            associatedPost.addImageId(uploadedMetaData.getId());
            associatedPost.addImageUrl(
                    KinveyRequestFactory.getFileDownloadUrl(uploadedMetaData.getId()).await());
        } else {
        	Log.e(TAG, "Filed does not exist: " + f.getAbsolutePath());
        }
    }
    
    private void cleanCacheImages(Context context) {
    	int pendingPostsCount = Data.getCount(PendingPostEntry.class);
    	if (pendingPostsCount == 0) {
    		FileUtils.cleanImageCacheDir(context);
    	}
    }
}
