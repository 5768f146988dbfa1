// Stand-in for Kinvey's collection access (not served by any registry): blocking reads and writes on
// the local backend, each answer converted to the caller's class.
package com.kinvey.java;

import com.google.api.client.json.GenericJson;
import com.kinvey.android.Backend;
import com.kinvey.java.core.BlockingRequest;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class AppData<T> {
    protected final Backend mBackend;
    protected final String mCollection;
    private final Class<T> mClass;

    protected AppData(Backend backend, String collection, Class<T> clazz) {
        mBackend = backend;
        mCollection = collection;
        mClass = clazz;
    }

    public BlockingRequest<T[]> getBlocking(Query query) {
        return () -> toArray(mBackend.find(mCollection, query));
    }

    public BlockingRequest<T[]> getBlocking(String[] ids) {
        return () -> toArray(mBackend.get(mCollection, ids));
    }

    public BlockingRequest<T> saveBlocking(T item) {
        return () -> Backend.convert(mBackend.save(mCollection, item), mClass);
    }

    public BlockingRequest<Integer> deleteBlocking(Query query) {
        return () -> mBackend.delete(mCollection, query);
    }

    /**
     * For an array class: one group holding the number of matching rows as "_result", or no group
     * when none match. The grouping fields are not split on.
     */
    @SuppressWarnings("unchecked")
    public BlockingRequest<T> countBlocking(ArrayList<String> fields, Query query) {
        return () -> {
            int count = mBackend.find(mCollection, query).size();
            Object groups = Array.newInstance(mClass.getComponentType(), count > 0 ? 1 : 0);
            if (count > 0) {
                GenericJson group = new GenericJson();
                group.put("_result", count);
                Array.set(groups, 0, Backend.convert(group, mClass.getComponentType()));
            }
            return (T) groups;
        };
    }

    @SuppressWarnings("unchecked")
    private T[] toArray(List<GenericJson> rows) throws IOException {
        T[] out = (T[]) Array.newInstance(mClass, rows.size());
        for (int i = 0; i < out.length; i++) {
            out[i] = Backend.convert(rows.get(i), mClass);
        }
        return out;
    }
}
