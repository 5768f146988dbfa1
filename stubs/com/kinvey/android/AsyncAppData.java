// Stand-in for Kinvey's Android collection access (not served by any registry).
package com.kinvey.android;

import com.kinvey.java.AppData;
import com.kinvey.java.cache.Cache;
import com.kinvey.java.cache.CachePolicy;
import com.kinvey.java.core.KinveyClientCallback;

public class AsyncAppData<T> extends AppData<T> {
    AsyncAppData(Backend backend, String collection, Class<T> clazz) {
        super(backend, collection, clazz);
    }

    /** The local backend answers at once, so no cache is kept. */
    public void setCache(Cache cache, CachePolicy policy) {
    }

    public void save(T item, KinveyClientCallback<T> callback) {
        Client.async(callback, saveBlocking(item));
    }
}
