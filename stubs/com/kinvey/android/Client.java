// Stand-in for Kinvey's Android client (not served by any registry): users, collections, files and
// custom endpoints of a local backend kept in the app's private files (see Backend).
package com.kinvey.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kinvey.java.Query;
import com.kinvey.java.core.BlockingRequest;
import com.kinvey.java.core.KinveyClientCallback;
import com.kinvey.java.core.MetaUploadProgressListener;
import com.kinvey.java.model.FileMetaData;

import java.io.File;
import java.io.IOException;

public class Client {
    private final Backend mBackend;
    private final AsyncUser mUser;

    public Client(Context context) {
        mBackend = new Backend(context);
        mUser = new AsyncUser(mBackend);
    }

    public AsyncUser user() {
        return mUser;
    }

    public Query query() {
        return new Query();
    }

    public <T> AsyncAppData<T> appData(String collection, Class<T> clazz) {
        return new AsyncAppData<>(mBackend, collection, clazz);
    }

    public <T> Endpoints<T> customEndpoints(Class<T> clazz) {
        return (name, args) -> () -> Backend.convert(mBackend.endpoint(name, args), clazz);
    }

    public Files file() {
        return new Files();
    }

    /** Runs the work here and hands its outcome to the callback on the main thread. */
    static <T> void async(KinveyClientCallback<T> callback, BlockingRequest<T> work) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            T result = work.execute();
            main.post(() -> callback.onSuccess(result));
        } catch (IOException e) {
            main.post(() -> callback.onFailure(e));
        }
    }

    public interface Endpoints<T> {
        BlockingRequest<T> callEndpointBlocking(String name, Object args);
    }

    public class Files {
        /** The listener is called on this thread: its caller blocks for the result right after. */
        public void upload(FileMetaData metaData, File file, MetaUploadProgressListener listener) {
            try {
                mBackend.upload(metaData, file);
            } catch (IOException e) {
                listener.onFailure(e);
                return;
            }
            listener.metaDataRetrieved(metaData);
            listener.onSuccess(null);
        }

        public BlockingRequest<FileMetaData> downloadMetaDataBlocking(String id) {
            return () -> {
                FileMetaData[] found = new AsyncAppData<>(mBackend, Backend.FILES, FileMetaData.class).getBlocking(new String[] {id}).execute();
                if (found.length == 0) {
                    throw new IOException("No file " + id);
                }
                return found[0];
            };
        }
    }
}
