/*
 * Runs one background refresh pass. It deletes feed entries older than 30 days, re-fetches stale
 * feed entries and stores their new payloads, and, a day after the last recorded fetch, looks up
 * the current user's Facebook friends or visible Google+ people. The static sRunning flag is set
 * during a pass and lets start() skip launching meanwhile. The Google+ path is asynchronous:
 * updateUsers only connects the client, and onConnected issues the request whose callback
 * disconnects it.
 */
package com.valvaza.app.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.valvaza.R;
import com.valvaza.app.Kinvey;
import com.valvaza.model.FeedItem;
import com.valvaza.model.User;
import com.valvaza.model.persist.FeedEntry;
import com.valvaza.services.Data;
import com.valvaza.services.KinveyRequestFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class UpdaterService extends IntentService implements
		GoogleApiClient.ConnectionCallbacks {

	private static final String TAG = UpdaterService.class.getSimpleName();

	/**
	 * One day in milliseconds, 86,400,000, added to the stored last-fetch time.
	 */
	private static final long FETCH_USER_DELAY = TimeUnit.DAYS.toMillis(1);
	private static boolean sRunning = false;
	private GoogleApiClient mClient;

	public UpdaterService() {
		super(TAG);
	}

	public UpdaterService(String name) {
		super(name);
	}

	public static void start(Activity activity) {
		// Skips starting while a pass runs; the flag clears only after onHandleIntent finishes its
		// steps.
		if (!sRunning) {
			activity.startService(new Intent(activity, UpdaterService.class));
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		sRunning = true;
		// Catching Throwable lets sRunning be reset below even when a step throws, though the
		// steps after a failing one are skipped.
		try {
			cleanFeedItems();
			updateFeedItems();
			updateUsers();
		} catch (Throwable t) {
			Log.e(TAG, "General error", t);
		}
		sRunning = false;
	}

	private void cleanFeedItems() {
		// Keep feed items for 30 days max
		Date today = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(today);
		cal.add(Calendar.DAY_OF_MONTH, -30);
		// Rows whose creationTime is earlier than now minus 30 calendar days are deleted; the
		// cutoff is passed as epoch milliseconds in string form.
		Data.deleteWithSelection(FeedEntry.class, "creationTime<?", ""
				+ cal.getTime().getTime());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	private void updateUsers() throws InterruptedException {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing preference reads as 0, so the first run always fetches.
		long lastFetched = pref.getLong(
				getString(R.string.pref_key_last_user_update), 0);
		long expireTime = lastFetched + FETCH_USER_DELAY;

		if (System.currentTimeMillis() >= expireTime) {
			User u = Kinvey.getCurrentUser();
			if (u.isFacebookUser()) {
				updateFacebookFriends(u);
			} else if (u.isGoogleUser()) {
				mClient = new GoogleApiClient.Builder(this)
						.addApi(Plus.API)
						.addConnectionCallbacks(this)
						.build();
				mClient.connect();
			} else {
				Log.wtf(TAG, "UpdateUsers in weird state");
			}
			// Written as soon as the fetch starts, so for Google users it is recorded before the
			// people load finishes; if updateFacebookFriends throws, this is skipped and the next
			// pass tries again.
			pref.edit()
					.putLong(
							getString(R.string.pref_key_last_user_update),
							System.currentTimeMillis()).apply();
		}
	}

	private void updateFeedItems() {
		List<FeedEntry> entries = Data.get(FeedEntry.class);

		if (entries == null || entries.isEmpty()) {
			return;
		}

		// Sized so the map does not rehash at the default 0.75 load factor even if every entry is
		// stale: 6 entries give 6 / .75 + 1 = 9.
		int initialSize = (int) (entries.size() / .75 + 1);
		HashMap<String, FeedEntry> toUpdateMap = new HashMap<>(initialSize);
		for (FeedEntry entry : entries) {
			if (entry.isStale()) {
				// Only stale entries are re-fetched, keyed by item ID; of two entries with one
				// item ID the later wins.
				toUpdateMap.put(entry.getItemId(), entry);
			}
		}

		try {
			Set<String> itemIds = toUpdateMap.keySet();
			FeedItem[] items = KinveyRequestFactory.getPosts(
					itemIds.toArray(new String[itemIds.size()])).await();

			List<FeedEntry> updatedEntries = new ArrayList<>(items.length);
			for (FeedItem item : items) {
				// A returned item whose post ID was not requested yields null here; the resulting
				// exception is caught below, so nothing from the batch is saved.
				FeedEntry entry = toUpdateMap.get(item.getPostId());
				entry.setPayload(item);
				updatedEntries.add(entry);
			}
			if(updatedEntries.size() > 0) {
				Data.put(updatedEntries);
			}
		} catch (Throwable e) {
			Log.e(TAG, "Failed to update feed items", e);
		}
	}

	private void updateGooglePlusFriends() {
		if (!mClient.isConnected()) {
			throw new IllegalStateException(
					"Google API client should always be connected here");
		}

		// Request all visible circles
		Plus.PeopleApi.loadVisible(mClient, null).setResultCallback(
				new ResultCallback<People.LoadPeopleResult>() {
					@Override
					public void onResult(People.LoadPeopleResult peopleData) {
						// The buffer is closed in finally even if the copy or request throws, and
						// the client is disconnected after any result, successful or not.
						if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
							PersonBuffer personBuffer = peopleData
									.getPersonBuffer();
							try {
								int count = personBuffer.getCount();
								String[] googleIds = new String[count];
								for (int i = 0; i < count; i++) {
									googleIds[i] = personBuffer.get(i).getId();
								}

								// Sent with a null callback and not awaited, so its result is not
								// used here.
								KinveyRequestFactory.getUsersByGoogleIds(
										googleIds).withResultCallback(null); // No
																				// await

							} catch (Throwable t) {
								Log.e(TAG, "Failed to get users", t);
							} finally {
								personBuffer.close();
							}
						} else {
							Log.e(TAG,
									"Error requesting visible circles: "
											+ peopleData.getStatus());
						}
						if (mClient.isConnected()) {
							mClient.disconnect();
						}
					}
				});
	}

	private void updateFacebookFriends(User u) throws InterruptedException {
		Session sesh = Session.openActiveSessionFromCache(this);
		if (sesh == null || !sesh.isOpened()) {
			// Propagates through updateUsers to onHandleIntent, which logs it.
			throw new IllegalStateException("No session available");
		}

		Request r = Request.newMyFriendsRequest(sesh,
				new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> users,
							Response response) {
						// Any exception while copying IDs or in the awaited lookup is only logged.
						try {
							int count = users.size();
							String[] facebookIds = new String[count];
							for (int i = 0; i < count; i++) {
								facebookIds[i] = users.get(i).getId();
							}

							KinveyRequestFactory.getUsersByFacebookIds(
									facebookIds).await();

						} catch (Throwable t) {
							Log.e(TAG, "Failed to get users", t);
						}
					}
				});
		Bundle ofJoy = new Bundle();
		// Only the id field is requested, with a limit of 5000 friends.
		ofJoy.putString("fields", "id");
		ofJoy.putString("limit", "5000");
		r.setParameters(ofJoy);
		// Blocks this worker thread until the request completes.
		r.executeAndWait();
	}

	@Override
	public void onConnected(Bundle bundle) {
		updateGooglePlusFriends();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
}
