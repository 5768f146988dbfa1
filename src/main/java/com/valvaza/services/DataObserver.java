/*
 * Routes data-change notices to listeners registered per Activity, per entity class and per item
 * id, holding each listener only through a weak reference. initialize registers an activity
 * lifecycle callback once and creates the registry, so it must run before register or
 * notifyDataChanged. When an Activity is destroyed, all of its registrations are dropped.
 * notifyDataChanged calls every live listener for a class and id across all activities, on the
 * calling thread.
 */
package com.valvaza.services;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataObserver {

    /**
     * Activity to (class to (item id to listeners)); the LinkedListMultimap keeps listeners in
     * registration order and allows the same listener more than once.
     */
    private static Map<Activity, Map<Class, Multimap<String, WeakReference<OnDataChangedListener>>>>
            sContextMap;
    private static Application.ActivityLifecycleCallbacks sCallback;

    private DataObserver() { }

    public static void initialize(Application app) {
        if (sCallback == null) {
            sCallback = new ActivityLifecycleCallback();
            app.registerActivityLifecycleCallbacks(sCallback);
            sContextMap = new HashMap<>();
        }
    }

    /**
     * Creates the nested maps on demand and appends a weak reference; registering the same
     * listener twice adds two entries, so it is notified twice per change.
     */
    public static void register(Class clazz, String id, OnDataChangedListener listener,
                                Activity context) {
        Map<Class, Multimap<String, WeakReference<OnDataChangedListener>>> classMap;
        if (sContextMap.containsKey(context)) {
            classMap = sContextMap.get(context);
        } else {
            classMap = new HashMap<>();
            sContextMap.put(context, classMap);
        }

        Multimap<String, WeakReference<OnDataChangedListener>> itemMap;
        if (classMap.containsKey(clazz)) {
            itemMap = classMap.get(clazz);
        } else {
            itemMap = LinkedListMultimap.create();
            classMap.put(clazz, itemMap);
        }
        itemMap.put(id, new WeakReference<OnDataChangedListener>(listener));
    }

    /**
     * Removes every entry for that listener under the class and id; an unknown activity, class or
     * id does nothing.
     */
    public static void unRegister(Class clazz, String id, OnDataChangedListener listener,
                                  Activity context) {
        if (sContextMap.containsKey(context)) {
            Map<Class, Multimap<String, WeakReference<OnDataChangedListener>>> classMap =
                    sContextMap.get(context);
            if (classMap.containsKey(clazz)) {
                Multimap<String, WeakReference<OnDataChangedListener>> itemMap = classMap.get(clazz);
                Collection<WeakReference<OnDataChangedListener>> collection = itemMap.get(id);
                unRegister(collection, listener);
            }
        }
    }

    public static void unRegister(Activity context) {
        if (sContextMap.containsKey(context)) {
            sContextMap.remove(context);
        }
    }

    /**
     * Iterates the multimap's live view, so iter.remove deletes from the registry itself;
     * references already cleared compare unequal and stay in place.
     */
    private static void unRegister(Collection<WeakReference<OnDataChangedListener>> c,
                                   OnDataChangedListener listener) {
        if (c != null && listener != null) {
            Iterator<WeakReference<OnDataChangedListener>> iter = c.iterator();
            while (iter.hasNext()) {
                OnDataChangedListener observer = iter.next().get();
                if (listener.equals(observer)) iter.remove();
            }
        }
    }

    /**
     * Nothing is pruned here: cleared references are skipped, and each live listener is called
     * synchronously in its registration order.
     */
    public static void notifyDataChanged(Class clazz, String id) {
        for (Map<Class, Multimap<String, WeakReference<OnDataChangedListener>>> classMap :
                sContextMap.values()) {
            if (classMap.containsKey(clazz)) {
                Multimap<String, WeakReference<OnDataChangedListener>> itemMap = classMap.get(clazz);
                if (itemMap.containsKey(id)) {
                    Collection<WeakReference<OnDataChangedListener>> listeners = itemMap.get(id);
                    for (WeakReference<OnDataChangedListener> weakRef : listeners) {
                        OnDataChangedListener listener = weakRef.get();
                        if (listener != null) {
                            listener.onDataChanged(clazz, id);
                        }
                    }
                }
            }
        }
    }

    public interface OnDataChangedListener {
        public void onDataChanged(Class clazz, String id);
    }

    private static class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        /**
         * Drops everything the destroyed Activity registered, so the registry no longer keeps that
         * Activity as a map key.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            unRegister(activity);
        }
    }
}
