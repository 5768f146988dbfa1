/*
 * Fetches feed posts from the backend, merges them into locally stored feed entries and saves
 * them. It runs either on a background thread that then posts an OnFeedItemsRetrievedEvent, or
 * synchronously through await. The builder collects a filter, limit, date range, UUID and friends
 * flag, and the constructor applies the limit and dates to filter.cloneAs(Filters.class). getData
 * can first narrow the filter to friends plus the current user. It then asks for matching feed
 * ids, keeps at most the last 20 and fetches those posts. Finally it updates or creates one entry
 * per post.
 */
package com.valvaza.services;

import android.os.AsyncTask;
import android.util.Log;

import com.google.common.base.Strings;
import com.valvaza.app.Kinvey;
import com.valvaza.events.OnFeedItemsRetrievedEvent;
import com.valvaza.model.FeedItem;
import com.valvaza.model.FeedResults;
import com.valvaza.model.Filters;
import com.valvaza.model.persist.FeedEntry;
import com.valvaza.model.persist.UserEntry;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class UpdateFeedAsyncTask extends AsyncTask<Void, Void, ArrayList<FeedEntry>> {
    private static final String TAG = UpdateFeedAsyncTask.class.getSimpleName();
    /**
     * This is the cap on feed ids fetched in one run; longer id lists are trimmed to their last
     * entries.
     */
    private static final int TOO_MANY_LIMIT = 20;
    private static final int DEFAULT_LIMIT = 15;
    /**
     * getData sets this when ids were trimmed, and it is reported in the posted event.
     */
    private boolean mTooMany = false;
    private boolean mOnlyFriends = false;
    private Filters mFilter;
    private UUID mUUID;

    private UpdateFeedAsyncTask(UUID UUID, Filters filter, int limit, Date gtTime, Date ltTime, boolean friends) {
        mFilter = filter.cloneAs(Filters.class);
        mFilter.setLimit(limit);
        mFilter.setDate(gtTime, ltTime);
        mUUID = UUID;
        mOnlyFriends = friends;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private ArrayList<FeedEntry> getData() {
        ArrayList<FeedEntry> entries = new ArrayList<>();
        ArrayList<UserEntry> userEntries;
        ArrayList<String> userIds;

        try {
            if (mOnlyFriends) {
                // Friends come from local storage, not the server. The extra capacity slot holds
                // the current user's id, which is added first so the user's own posts match too.
                userEntries = Data.getByQuery(UserEntry.class, ArrayList.class, "isFriend", true);
                userIds = new ArrayList<String>(userEntries.size() + 1);
                userIds.add(Kinvey.client().user().getId());
                for (UserEntry entry : userEntries) {
                    userIds.add(entry.getItemId());
                }
                mFilter.setUser(userIds);
            }

            FeedResults results = KinveyRequestFactory.getFeedItems(mFilter).await();
            // With no ids there is nothing to fetch, so the empty list is returned and stored
            // entries are left untouched.
            if (results == null || results.getFeedIds().length == 0) {
                return entries;
            }
            String[] feedIds = results.getFeedIds();
            // Example: with 25 ids, indexes 5 to 24 are kept, which are the last 20 in the
            // server's order, and the run is marked as too many.
            if (feedIds.length > TOO_MANY_LIMIT) {
                String[] temp = new String[TOO_MANY_LIMIT];
                System.arraycopy(feedIds, feedIds.length - TOO_MANY_LIMIT, temp, 0, TOO_MANY_LIMIT);
                feedIds = temp;
                mTooMany = true;
            }
            FeedItem[] items = KinveyRequestFactory.getPosts(feedIds).await();
            FeedEntry entry;

            for (FeedItem item : items) {
                String id = item.getPostId();
                entry = Data.getByItemId(FeedEntry.class, id);
                // An already stored entry is reused so its other fields carry over. A new one is
                // made only for a non-empty post id, and items with neither are skipped.
                if (entry == null && !Strings.isNullOrEmpty(id)) {
                    entry = new FeedEntry(id);
                }
                if (entry != null) {
                    // An entry marked as a friend entry stays marked even when a later run is not
                    // friends-only.
                    entry.setFriend(mOnlyFriends || entry.isFriend());
                    entry.setPayload(item);
                    entries.add(entry);
                }
            }
            if (mTooMany) {
                // When ids were trimmed, stored entries whose isFriend matches this run's flag are
                // deleted before saving, so this batch replaces them.
                Data.delete(FeedEntry.class, "isFriend", mOnlyFriends);
            }
            Data.put(entries);

        } catch (Throwable throwable) {
            // Any failure is logged and the entries gathered so far are returned, so callers get a
            // possibly empty list instead of an exception.
            Log.e(TAG, "Get feed items", throwable);
        }
        return entries;
    }

    @Override
    protected ArrayList<FeedEntry> doInBackground(Void... params) {
        return getData();
    }

    @Override
    protected void onPostExecute(ArrayList<FeedEntry> feedEntries) {
        super.onPostExecute(feedEntries);
        // This runs on the main thread; the UUID lets a listener match the result to the request
        // that started it.
        EventBus.getDefault().post(new OnFeedItemsRetrievedEvent(feedEntries, mUUID, mTooMany));
    }

    /**
     * Can be used to execute this update task on this thread and wait for a result from this call.  A utility
     * method, is not recommended to be run on the main thread.
     * @return ArrayList of the retrieved <code>FeedEntry</code> objects.
     */
    public ArrayList<FeedEntry> await() {
        // This makes getData's network calls block the calling thread, and no event is posted.
        return getData();
    }

    public static class UpdateFeedAsyncTaskBuilder {
        private UUID mUUID = null;
        private Date mGreaterThanTime = null;
        private Date mLessThanTime = null;
        private boolean mFromFriends = false;
        /**
         * The limit defaults to 15 posts unless setLimit overrides it.
         */
        private int mLimit = DEFAULT_LIMIT;
        private Filters mFilter;

        public UpdateFeedAsyncTaskBuilder(Filters filter) {
            // A filter is required because the task constructor calls cloneAs on it and sets its
            // limit and dates.
            if (filter == null) {
                throw new IllegalArgumentException("Must have filter");
            }
            mFilter = filter;
        }

        public UpdateFeedAsyncTaskBuilder setUUID(UUID UUID) {
            mUUID = UUID;
            return this;
        }

        public UpdateFeedAsyncTaskBuilder setGreaterThanTime(Date greaterThanTime) {
            mGreaterThanTime = greaterThanTime;
            return this;
        }
        public UpdateFeedAsyncTaskBuilder setLessThanTime(Date lessThanTime) {
            mLessThanTime = lessThanTime;
            return this;
        }

        public UpdateFeedAsyncTaskBuilder setLimit(int limit) {
            mLimit = limit;
            return this;
        }

        public UpdateFeedAsyncTaskBuilder setFromFriends(boolean fromFriends) {
            mFromFriends = fromFriends;
            return this;
        }

        public UpdateFeedAsyncTask build() {
            return new UpdateFeedAsyncTask(mUUID, mFilter, mLimit, mGreaterThanTime, mLessThanTime, mFromFriends);
        }
    }
}
