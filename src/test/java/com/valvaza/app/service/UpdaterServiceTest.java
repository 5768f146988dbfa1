/*
 * Covers the background updater's feed and friend refreshing. seedFeed builds a backend with
 * users, a place and three posts by cy, caches each post as a FeedEntry with a backdated retrieval
 * time, and then likes each post on the backend only. That leaves the cache at 0 likes and the
 * backend at 1. A refresh is visible as a like count change, and a removed entry as a null lookup.
 * The tests check cleanup and refresh when started from the main UI, the once-a-day limit on
 * friend updates kept in the last_user_update preference, and that Facebook friends need a cached
 * session token.
 */
package com.valvaza.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.api.client.util.DateTime;
import com.valvaza.AppTestCase;
import com.valvaza.model.persist.BaseEntry;
import com.valvaza.model.persist.FeedEntry;
import com.valvaza.model.persist.UserEntry;
import com.valvaza.services.Data;
import com.valvaza.services.KinveyRequestFactory;
import com.valvaza.ui.activity.HeadlessMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class UpdaterServiceTest extends AppTestCase {

    /**
     * 3,600,000 milliseconds.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    private static String post(String id, long age) {
        // Single-quoted JSON for the seed helper. Each entry ends in a comma so several can be
        // joined inside an array, and its creation time is the given age before now, in RFC 3339
        // UTC.
        return String.format("{'_id': '%s', 'author': 'cy', 'placeId': 'pl1', 'text': '%s', '_kmd': {'ect': '%s'}},",
                id, id, new DateTime(false, System.currentTimeMillis() - age, 0).toStringRfc3339());
    }

    /** Signs in "me" and caches three posts of Cy's, aged as named, then each gets a like on the backend. */
    private void seedFeed(String socialId) throws Throwable {
        seed("{'user': [{'_id': 'me', 'first_name': 'Ann', 'last_name': 'Lee', " + socialId + ","
                + " '_socialIdentity': {'google': {'access_token': 'google-token-g1'}}},"
                + "{'_id': 'bob', 'google_plus_id': 'g2', 'facebook_id': 'f2'}, {'_id': 'cy', 'google_plus_id': 'g3'}],"
                + "'places': [{'_id': 'pl1', 'name': 'Cafe Uno', 'lat': 42.69, 'lng': 23.32}],"
                + "'posts': [" + post("old", TimeUnit.DAYS.toMillis(31)) + post("stale", HOUR) + post("fresh", HOUR) + "]}");
        signIn("google-token-g1");
        // retrieved is a private field of BaseEntry, so it is backdated by reflection.
        Field retrieved = BaseEntry.class.getDeclaredField("retrieved");
        retrieved.setAccessible(true);
        for (String id : new String[] {"old", "stale", "fresh"}) {
            FeedEntry entry = new FeedEntry();
            entry.setPayload(KinveyRequestFactory.getPosts(id).await()[0]);
            // "fresh" was retrieved 1 hour ago and the others 3 hours ago. The test expects only
            // the 3-hour entry to be refetched.
            retrieved.set(entry, new Date(System.currentTimeMillis() - (id.equals("fresh") ? HOUR : 3 * HOUR)));
            Data.put(entry);
            // The like is made after the entry is cached, so the cached payload keeps 0 likes and
            // only a refetch can show 1.
            KinveyRequestFactory.newLikePostRequest(id, true).await();
        }
    }

    private void seedGoogleFeed() throws Throwable {
        seedFeed("'google_plus_id': 'g1'");
        // Only g2 (bob) is visible to the signed-in person. cy's g3 is not, so exactly one user
        // should become a friend.
        setting("stubs.google.person", "{'id': 'g1', 'account': 'ann@example.org', 'visible': ['g2']}");
    }

    private static int likes(String id) {
        return Data.getByItemId(FeedEntry.class, id).getPayload().getLikes();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static int friends() {
        // Counts cached users whose isFriend flag is true.
        return Data.getByQuery(UserEntry.class, ArrayList.class, "isFriend", true).size();
    }

    private void run(Intent intent) {
        // handleIntent runs the service's work directly on the test thread, without going through
        // startCommand.
        Robolectric.buildIntentService(UpdaterService.class, intent).create().handleIntent();
    }

    @Test
    public void startedWithMainUiItCleansAndRefreshesTheFeedAndFetchesGoogleFriends() throws Throwable {
        seedGoogleFeed();
        follow(start(HeadlessMainActivity.class));
        // The main UI starts the service asynchronously, so the test waits until a start is
        // recorded before taking it.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UpdaterService.class.getName(), intent.getComponent().getClassName());
        run(intent);
        waitFor(() -> friends() == 1);
        assertNull(Data.getByItemId(FeedEntry.class, "old"));
        assertEquals(1, likes("stale"));
        assertEquals(0, likes("fresh"));
        // The timestamp must have been written within the last hour.
        assertTrue(prefs().getLong("last_user_update", 0) > System.currentTimeMillis() - HOUR);
    }

    @Test
    public void friendsAreRefreshedAtMostOnceADay() throws Throwable {
        seedGoogleFeed();
        // 23 hours is under a day, so the friend update is expected to be skipped and the stored
        // timestamp left as it was.
        long lastUpdate = System.currentTimeMillis() - 23 * HOUR;
        prefs().edit().putLong("last_user_update", lastUpdate).commit();
        run(new Intent(app, UpdaterService.class));
        idle();
        assertEquals(0, friends());
        assertEquals(lastUpdate, prefs().getLong("last_user_update", 0));
    }

    @Test
    public void facebookFriendsComeThroughTheCachedSessionAndAreRetriedWithoutOne() throws Throwable {
        seedFeed("'facebook_id': 'f1'");
        setting("stubs.facebook.person", "{'id': 'f1', 'friends': ['f2']}");
        run(new Intent(app, UpdaterService.class));
        idle();
        assertEquals(0, friends());
        // Without a cached Facebook session no friends are stored and the timestamp stays at its
        // default of 0, so the next run tries again.
        assertEquals(0, prefs().getLong("last_user_update", 0));
        // The token in the stubs.facebook preferences acts as the cached Facebook session for the
        // second run.
        app.getSharedPreferences("stubs.facebook", 0).edit().putString("token", "facebook-token-f1").commit();
        run(new Intent(app, UpdaterService.class));
        waitFor(() -> friends() == 1);
        assertTrue(prefs().getLong("last_user_update", 0) > 0);
    }
}
