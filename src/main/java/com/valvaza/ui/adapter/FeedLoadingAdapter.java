/*
 * Wraps a FeedAdapter so that more, older feed entries are fetched when the list reaches its end,
 * with a loading row shown meanwhile. cacheInBackground asks for entries created before the last
 * one shown, using the same filters and friends-only flag, and waits until they arrive.
 * appendCachedData then adds them to the wrapped adapter and empties the buffer.
 */
package com.valvaza.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.valvaza.R;
import com.valvaza.model.FeedItem;
import com.valvaza.model.Filters;
import com.valvaza.model.persist.FeedEntry;
import com.valvaza.services.UpdateFeedAsyncTask;

import java.util.ArrayList;
import java.util.Date;

public class FeedLoadingAdapter extends EndlessAdapter {

    ArrayList<FeedEntry> mEntries;
    Filters mFilter;
    boolean mFromFriendsOnly;

    public FeedLoadingAdapter(FeedAdapter feedAdapter, Filters filters, boolean fromFriendsOnly) {
        super(feedAdapter);

        mFilter = filters;
        mFromFriendsOnly = fromFriendsOnly;
    }

    @Override protected View getPendingView(ViewGroup parent) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loading_view, parent, false);
        return row;
    }

    @Override protected boolean cacheInBackground() throws Exception {
        FeedAdapter adapter = (FeedAdapter) this.getWrappedAdapter();

        // The last entry's creation time is the paging cursor, so the wrapped adapter must already
        // hold at least one entry.
        FeedItem item = adapter.getItem(adapter.getCount() - 1).getPayload();

        UpdateFeedAsyncTask.UpdateFeedAsyncTaskBuilder builder = new UpdateFeedAsyncTask.UpdateFeedAsyncTaskBuilder
                (mFilter).setLessThanTime(new Date(item.getCreationTime().getValue())).setFromFriends(mFromFriendsOnly);
        mEntries = builder.build().await();

        // An empty page returns false, which tells EndlessAdapter that there is no more data to
        // load.
        return !mEntries.isEmpty();
    }

    @Override protected void appendCachedData() {
        if(!mEntries.isEmpty()) {
            FeedAdapter adapter = (FeedAdapter) this.getWrappedAdapter();
            adapter.addAll(mEntries);
            mEntries.clear();
        }
    }
}
