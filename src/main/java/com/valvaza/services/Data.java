/*
 * Reads and writes entities in a local SQLite store through Cupboard, and keeps a weak in-memory
 * identity cache for BaseEntry objects, keyed by runtime class and then by itemId. Every read
 * passes its results through getObjFromMem, which swaps in an already cached instance or caches
 * the new one. Every put first caches BaseEntry objects through putMem and then writes them.
 * initialize must run before any other call, since the helper and the cache map are both created
 * there.
 */
package com.valvaza.services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.valvaza.model.persist.BaseEntry;
import com.valvaza.model.persist.CupboardSQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

/**
 * A utility gateway class for interacting with the local store.
 */
public class Data {

    private static final String TAG = Data.class.getSimpleName();

    /**
     * Set once by initialize; each read or write asks it for a readable or writable database and
     * wraps that in a fresh Cupboard compartment.
     */
    private static SQLiteOpenHelper sHelper;
    /**
     * Class to (itemId to weak reference); once no caller holds a cached entity it can be
     * collected, after which lookups miss and the next read caches the loaded object again.
     */
    private static Map<Class, Map<String, WeakReference<Object>>> sMemCache;

    private Data() { }

    /**
     * Only the first call has effect; later calls keep the existing helper and cache, including
     * the Context the helper was built from.
     */
    public static void initialize(Context appContext) {
        if (sHelper == null) {
            sHelper = new CupboardSQLiteOpenHelper(appContext);
            sMemCache = new HashMap<>();
        }
    }

    /**
     * Returns null when the key is null or empty, nothing is cached under it, or the weak
     * reference was cleared.
     */
    private static <T> T getMem(String key, Class<T> classType) {
        if (Strings.isNullOrEmpty(key)) return null;

        Object memValue = null;
        Map<String, WeakReference<Object>> classMap = getMemMapForClass(classType);
        WeakReference<Object> wr = classMap.get(key);
        if (wr != null) memValue = wr.get();
        if (memValue == null) return null;

        if (classType.isInstance(memValue)) return classType.cast(memValue);
        else throw new ClassCastException(
                "The class " + memValue.getClass() + " could not be cast to a " + classType +
                "\n" +
                "The object in memory did not match the supplied class type.");
    }

    /**
     * Loads by row id; a missing row yields null, which getObjFromMem passes through because null
     * is not a BaseEntry.
     */
    public static <T> T get(Class<T> classType, Long id) {
        return getObjFromMem(getStoreRead().get(classType, id));
    }

    /**
     * collectionType needs an accessible no-argument constructor, for example ArrayList or
     * HashSet, or the result is null.
     */
    public static <T, S extends Collection<T>> S get(Class<T> classType, Class<S> collectionType,
                                                     String orderBy, boolean desc) {
        return getCollectionFromMem(collectionType, get(classType, orderBy, desc));
    }

    public static <T> List<T> get(Class<T> classType) {
        return getCollectionFromMem(getQuery(classType).list());
    }

    public static <T> List<T> get(Class<T> classType, String orderBy, boolean desc) {
        // Appends the SQL keyword, so orderBy "created" with desc becomes "created DESC".
        if (desc) orderBy = orderBy + " DESC";
        return getCollectionFromMem(getQuery(classType).orderBy(orderBy).list());
    }

    /**
     * Opens a cursor over the whole table only to count it, closing it at once; a null cursor
     * counts as zero.
     */
    public static <T> int getCount(Class<T> classType) {
        int count = 0;
        Cursor cursor = getQuery(classType).getCursor();
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public static <T extends BaseEntry> T getByItemId(Class<T> classType, String id) {
        return getObjFromMem(getQuery(classType).withSelection("itemId = ?", id).get());
    }

    public static <T> List<T> getByQuery(Class<T> classType, String queryField, String value,
                                         String orderBy, boolean desc) {
        if (desc) orderBy = orderBy + " DESC";
        return getCollectionFromMem(getQuery(classType)
                .withSelection(queryField + " = ?", value).orderBy(orderBy).list());
    }

    public static <T, S extends Collection<T>> S getByQuery(Class<T> classType,
                                                            Class<S> collectionType,
                                                            String queryField, boolean value,
                                                            String orderBy, boolean desc) {
        // Booleans become "1" or "0" so the selection compares against the integers SQLite stores
        // for them.
        return getByQuery(classType, collectionType, queryField, value ? "1" : "0",
                orderBy, desc);
    }

    public static <T, S extends Collection<T>> S getByQuery(Class<T> classType,
                                                            Class<S> collectionType,
                                                            String queryField, String value,
                                                            String orderBy, boolean desc) {
        return getCollectionFromMem(collectionType,
                getByQuery(classType, queryField, value, orderBy, desc));
    }

    public static <T, S extends Collection<T>> S getByQuery(Class<T> classType,
                                                            Class<S> collectionType,
                                                            String queryField, boolean value) {
        return getByQuery(classType, collectionType, queryField, value ? "1" : "0");
    }

    public static <T, S extends Collection<T>> S getByQuery(Class<T> classType,
                                                            Class<S> collectionType,
                                                            String queryField, String value) {
        return getCollectionFromMem(collectionType,
                getQuery(classType).withSelection(queryField + " = ?", value).list());
    }

    /**
     * Synchronized so lookup and replacement act as one step. When the key already maps to a
     * different, unequal BaseEntry, the new payload is copied into that existing instance, which
     * stays cached, so objects already handed out see the new data.
     */
    private synchronized static <T> void putMem(String key, T t) {
        if (t instanceof BaseEntry) {
            T data = (T) getMem(key, t.getClass());
            if (data != null && !data.equals(t)) {
                ((BaseEntry) data).setPayload(((BaseEntry) t).getPayload());
                t = data;
            }
        }
        // A new weak reference replaces any previous one under the key; a null or empty key is
        // stored, but getMem never finds it.
        WeakReference<Object> wr = new WeakReference<Object>(t);
        getMemMapForClass(t.getClass()).put(key, wr);
    }

    /**
     * Caching stops at the first element that is not a BaseEntry, yet the whole collection is
     * still written to the store in one put.
     */
    public static <T> void put(Collection<T> collection) {
        for (T t : collection) {
            if (t instanceof BaseEntry) {
                ((BaseEntry) t).prepForSave();
                putMem(((BaseEntry) t).getItemId(), t);
            } else break;
        }
        getStoreWrite().put(collection);
    }

    public static <T> void put(T entry) {
        if (entry instanceof BaseEntry) {
            BaseEntry e = (BaseEntry) entry;
            e.prepForSave();
            putMem(e.getItemId(), e);
        }
        getStoreWrite().put(entry);
    }

    /**
     * Deletes act on the database alone; a cached instance stays in the memory cache until its
     * weak reference is cleared.
     */
    public static <T> void delete(T entry) {
        getStoreWrite().delete(entry);
    }

    /**
     * A null selection deletes every row of the class's table and returns the number removed.
     */
    public static <T> int delete(Class<T> clazz) {
        return getStoreWrite().delete(clazz, null);
    }

    public static <T> int delete(Class<T> clazz, String queryField, String value) {
        return getStoreWrite().delete(clazz, queryField + " = ?", value);
    }

    public static <T> int delete(Class<T> clazz, String queryField, boolean value) {
        return getStoreWrite().delete(clazz, queryField + " = ?", value ? "1" : "0");
    }

    public static <T> int deleteWithSelection(Class<T> clazz, String selection, String... values) {
        return getStoreWrite().delete(clazz, selection, values);
    }

    private static Map<String, WeakReference<Object>> getMemMapForClass(Class classType) {
        Map<String, WeakReference<Object>> classMap;
        if (sMemCache.containsKey(classType)) {
            classMap = sMemCache.get(classType);
        } else {
            classMap = new HashMap<>();
            sMemCache.put(classType, classMap);
        }
        return classMap;
    }

    private static DatabaseCompartment getStoreRead() {
        return CupboardFactory.cupboard().withDatabase(sHelper.getReadableDatabase());
    }

    private static <T> DatabaseCompartment.QueryBuilder<T> getQuery(Class<T> classType) {
        return getStoreRead().query(classType);
    }

    private static DatabaseCompartment getStoreWrite() {
        return CupboardFactory.cupboard().withDatabase(sHelper.getWritableDatabase());
    }

    private static <T, S extends Collection<T>> S getCollectionFromMem(List<T> list) {
        return (S) getCollectionFromMem(ArrayList.class, list);
    }

    /**
     * Each loaded item is replaced by its cached instance when one exists, so the returned
     * collection shares objects with earlier reads.
     */
    private static <T, S extends Collection<T>> S getCollectionFromMem(Class<S> collectionType,
                                                                       List<T> list) {
        S collection = null;
        // If collectionType cannot be instantiated, the error is logged and null is returned.
        try {
            collection = collectionType.newInstance();
            for (T t : list) {
                t = getObjFromMem(t);
                collection.add(t);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "Collection converter", e);
        }
        return collection;
    }

    /**
     * A cached instance with the same itemId wins and the freshly loaded object is dropped;
     * otherwise the loaded object is cached and returned. Values that are not BaseEntry, and null,
     * pass through unchanged.
     */
    private synchronized static <T> T getObjFromMem(T t) {
        if (t instanceof BaseEntry) {
            BaseEntry entry = (BaseEntry) t;
            entry = (BaseEntry) getMem(entry.getItemId(), t.getClass());
            if (entry != null) {
                t = (T) entry;
            } else {
                putMem(((BaseEntry) t).getItemId(), t);
            }
        }
        return t;
    }
}
