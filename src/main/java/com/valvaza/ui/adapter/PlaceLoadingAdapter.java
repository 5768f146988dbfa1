/*
 * Wraps a PlaceListAdapter so that reaching the end of the list fetches more of a user's places,
 * from the bucket list or the visited list depending on the flag. Each fetch runs in the
 * background and blocks, passing the number of places already shown plus those still buffered.
 * appendCachedData then moves the buffer into the wrapped adapter.
 */
package com.valvaza.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.valvaza.R;
import com.valvaza.model.Place;
import com.valvaza.services.PlaceManager;

import java.util.ArrayList;
import java.util.Collections;

public class PlaceLoadingAdapter extends EndlessAdapter {

    ArrayList<Place> mPlaces;
    String mUserId;
    boolean mBucketList;

    public PlaceLoadingAdapter(PlaceListAdapter placeAdpater, String userId, boolean bucketList) {
        super(placeAdpater);

        mUserId = userId;
        mBucketList = bucketList;
    }

    @Override protected View getPendingView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loading_view, parent, false);
    }

    @Override protected boolean cacheInBackground() throws Exception {
        PlaceListAdapter adapter = (PlaceListAdapter) this.getWrappedAdapter();

        // The buffer is created lazily on the first fetch and then reused, since appendCachedData
        // only clears it.
        if(mPlaces == null) {
            mPlaces = new ArrayList<Place>();
        }

        // Buffered places count as already loaded, e.g. 20 shown and 10 buffered pass 30.
        int cachedAmount = mPlaces.size();
        Collections.addAll(mPlaces,
                PlaceManager.getUsersPlacesBlocking(mUserId, mBucketList, adapter.getCount() + cachedAmount));

        // Returns true while anything is buffered, which keeps EndlessAdapter asking for more.
        return !mPlaces.isEmpty();
    }

    @Override protected void appendCachedData() {
        if(!mPlaces.isEmpty()) {
            PlaceListAdapter adapter = (PlaceListAdapter) this.getWrappedAdapter();
            adapter.addAll(mPlaces);
            mPlaces.clear();
        }
    }
}
