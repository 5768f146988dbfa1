/*
 * Shows feed entries as rows and leaves all per-row binding to FeedEntry.ViewHolder. A row is
 * inflated only when no recycled view is passed. Its holder is built with the launching activity
 * and the click listener and kept in the view's tag. Each call hands the holder the entry at that
 * position.
 */
package com.valvaza.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valvaza.R;
import com.valvaza.model.persist.FeedEntry;

import java.util.List;

/**
 * The adapter to bind {@link com.valvaza.model.persist.FeedEntry} data to a layout
 */
public class FeedAdapter extends ArrayAdapter<FeedEntry> {
    private static final String TAG = FeedAdapter.class.getSimpleName();
    private final Activity mLaunchingActivity;

    private final LayoutInflater mInflater;
    private final FeedEntry.OnFeedEntryClickedListener mListener;

    public FeedAdapter(Activity launchingActivity, List<FeedEntry> feedEntries, FeedEntry.OnFeedEntryClickedListener
            listener) {
        super(launchingActivity, 0, feedEntries);
        this.mLaunchingActivity = launchingActivity;
        this.mInflater = LayoutInflater.from(mLaunchingActivity);
        this.mListener = listener;
    }


    @Override public View getView(int position, View view, ViewGroup parent) {
        FeedEntry.ViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.feed_item, parent, false);
            holder = new FeedEntry.ViewHolder(view, mLaunchingActivity, mListener);
            view.setTag(holder);
        } else {
            holder = (FeedEntry.ViewHolder) view.getTag();
        }

        // Rebinding on every call keeps a recycled row from still showing an older entry.
        holder.setFeedEntry(getItem(position));

        return view;
    }
}
