/*
 * Tests the feed fragment inside MainUI: the friends feed, explore, stored versus fetched posts,
 * paging, likes, abuse reports and where row clicks lead. open seeds the backend, signs in as
 * "me", stores Bob as a friend through a Google id lookup, then reopen sets the location to Cafe
 * Uno and starts the app. view, list, shown and row all read whatever fragment is in
 * content_frame, so they only work once reopen has waited for the list or the empty view. rows and
 * backendGets go straight to the backend to set up or check state.
 */
package com.valvaza.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.client.json.GenericJson;
import com.melnykov.fab.FloatingActionButton;
import com.valvaza.AppTestCase;
import com.valvaza.R;
import com.valvaza.app.Kinvey;
import com.valvaza.model.persist.FeedEntry;
import com.valvaza.services.KinveyRequestFactory;
import com.valvaza.ui.activity.HeadlessMainActivity;
import com.valvaza.ui.activity.MainUI;
import com.zennerix.patchworklayout.PatchView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class FeedFragmentTest extends AppTestCase {

    /** Me, friend Bob and stranger Cat; Bar Dos lies 24.9 miles from Cafe Uno, Inn Far 25.5 miles. */
    private static final String USERS = "'user': ["
            + "{'_id': 'me', 'first_name': 'Ann', 'last_name': 'Lee', 'google_plus_id': 'g1',"
            + " '_socialIdentity': {'google': {'access_token': 'google-token-g1'}}},"
            + "{'_id': 'bob', 'first_name': 'Bob', 'last_name': 'Ray', 'google_plus_id': 'g2'},"
            + "{'_id': 'cat', 'first_name': 'Cat', 'last_name': 'Fox', 'google_plus_id': 'g3'}],"
            + "'places': [{'_id': 'pl1', 'name': 'Cafe Uno', 'lat': 42.69, 'lng': 23.32},"
            + "{'_id': 'pl2', 'name': 'Bar Dos', 'lat': 43.05, 'lng': 23.32},"
            + "{'_id': 'pl3', 'name': 'Inn Far', 'lat': 43.06, 'lng': 23.32}]";
    /**
     * Post hours 10 to 13 make p4 the newest and p1 the oldest.
     */
    private static final String SEED = "{" + USERS + ", 'posts': ["
            + post("p1", "me", "pl1", "mine", 10) + "," + post("p2", "bob", "pl2", "bob near", 11) + ","
            + post("p3", "cat", "pl1", "cat", 12) + "," + post("p4", "bob", "pl3", "bob far", 13) + "]}";

    private MainUI main;

    private static String post(String id, String author, String place, String text, int hour) {
        // ect is the post's creation time, which decides the newest-first order.
        return String.format("{'_id': '%s', 'author': '%s', 'placeId': '%s', 'text': '%s',"
                + " '_kmd': {'ect': '2024-01-01T%02d:00:00.000Z'}}", id, author, place, text, hour);
    }

    /** Signs in as me, with Bob as a friend found by his Google id, at Cafe Uno. */
    private void open(String seed) throws Throwable {
        seed(seed);
        signIn("google-token-g1");
        // Waiting for the lookup stores Bob as a friend before the feed first loads.
        KinveyRequestFactory.getUsersByGoogleIds(new String[] {"g2"}).await();
        reopen();
    }

    private void reopen() throws Exception {
        locateAt(42.69, 23.32);
        main = follow(start(HeadlessMainActivity.class));
        // The list has an adapter when there are posts, and the empty view shows when there are
        // none.
        waitFor(() -> list().getAdapter() != null || view(R.id.empty).isShown());
        idle();
    }

    private View view(int id) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(id);
    }

    private ListView list() {
        return (ListView) view(R.id.list_view);
    }

    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // A null entry is a row still loading and shows as "(loading)".
            FeedEntry entry = (FeedEntry) list().getAdapter().getItem(i);
            texts.add(entry == null ? "(loading)" : entry.getPayload().getText());
        }
        return texts;
    }

    private void backendGets(String author, String text) throws Exception {
        GenericJson post = new GenericJson();
        // Every post saved this way is placed at Cafe Uno and goes straight to the backend,
        // without the app.
        post.set("author", author).set("placeId", "pl1").set("text", text);
        Kinvey.client().appData("posts", GenericJson.class).saveBlocking(post).execute();
    }

    /** A pull as the refresh layout reports it (after its spinner animation, which does not run here). */
    private void pull() throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view(R.id.swipe_refresh_layout);
        // Reflection reads SwipeRefreshLayout's private listener, so the fragment gets onRefresh
        // as from a real pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // The fragment clears refreshing when its load ends, so this waits for the reload.
        waitFor(() -> !layout.isRefreshing());
    }

    @Test
    public void friendsFeedShowsMyAndFriendsPostsNearbyNewestFirst() throws Throwable {
        open(SEED);
        // Cat is not a friend, and Bob's Inn Far post is 25.5 miles away, so neither shows; the
        // rest are newest first.
        assertEquals(Arrays.asList("bob near", "mine"), shown());
        assertFalse(view(R.id.empty).isShown());
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.tutorial_feed_home)));
        view(R.id.fab).performClick();
        assertEquals(".ui.activity.PostActivity", nextStartedClass(main));
    }

    @Test
    public void feedDetachedAndAttachedAgainKeepsItsPosts() throws Throwable {
        open(SEED);
        Fragment feed = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // commitNow runs each transaction at once, so the view is torn down and rebuilt before the
        // next line reads it.
        main.getSupportFragmentManager().beginTransaction().detach(feed).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(feed).commitNow();
        assertEquals(Arrays.asList("bob near", "mine"), shown());
    }

    @Test
    public void storedPostsShowFirstThenOnlyNewerOnesAreAddedAndMoreThanTwentyReplaceTheList() throws Throwable {
        open(SEED);
        main.finish();
        restartApp();
        backendGets("bob", "new 1");
        reopen();
        // After the restart, stored posts show and only the newer "new 1" is added on top.
        assertEquals(Arrays.asList("new 1", "bob near", "mine"), shown());
        backendGets("me", "new 2");
        pull();
        assertEquals(Arrays.asList("new 2", "new 1", "bob near", "mine"), shown());
        List<String> newest = new ArrayList<>();
        // newest.add(0, ...) keeps the list newest first, ending with "more 21".
        for (int i = 1; i <= 21; i++) {
            backendGets("bob", "more " + i);
            newest.add(0, "more " + i);
        }
        pull();
        // More than twenty new posts replace the whole list, which then holds only the newest
        // twenty.
        assertEquals(newest.subList(0, 20), shown());
    }

    @Test
    public void scrollingHidesTheFabAndAtTheEndPagesOlderPosts() throws Throwable {
        StringBuilder seed = new StringBuilder("{" + USERS + ", 'posts': [");
        List<String> all = new ArrayList<>();
        for (int i = 1; i <= 17; i++) {
            // Posts 1 to 17 take hours 1 to 17; odd ones are by me and even ones by Bob, both
            // friends.
            seed.append(i > 1 ? "," : "").append(post("p" + i, i % 2 == 0 ? "bob" : "me", "pl1", "post " + i, i));
            all.add(0, "post " + i);
        }
        open(seed + "]}");
        // Only the first fifteen are compared, because later rows can still be loading.
        assertEquals(all.subList(0, 15), shown().subList(0, 15));
        FloatingActionButton fab = (FloatingActionButton) view(R.id.fab);
        // Scrolling down hides the floating button.
        list().scrollListBy(300);
        assertFalse(fab.isVisible());
        // Reaching the last row asks for older posts until all 17 are loaded.
        while (list().getLastVisiblePosition() < list().getAdapter().getCount() - 1) {
            list().scrollListBy(500);
            idle();
        }
        waitFor(() -> list().getAdapter().getCount() == 17);
        assertEquals(all, shown());
        // Scrolling back up shows the button again.
        list().scrollListBy(-300);
        assertTrue(fab.isVisible());
    }

    @Test
    public void emptyFriendsFeedSaysSo() throws Throwable {
        // The only post is by stranger Cat, so the friends feed is empty and says there are no
        // friends.
        open("{" + USERS + ", 'posts': [" + post("p3", "cat", "pl1", "cat", 12) + "]}");
        assertTrue(view(R.id.empty).isShown());
        assertEquals(main.getString(R.string.feed_empty_no_friends), ((TextView) view(R.id.message)).getText().toString());
    }

    @Test
    public void exploreShowsEveryonesPostsWithinTheDefaultDistance() throws Throwable {
        open(SEED);
        ListView drawer = (ListView) main.findViewById(R.id.list);
        // Drawer position 1 opens explore; Cat's post now shows, and Inn Far is still beyond the
        // distance.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        waitFor(() -> list().getAdapter() != null);
        idle();
        assertEquals(Arrays.asList("cat", "bob near", "mine"), shown());
    }

    private View row(int id) {
        // The first visible row is the newest post in the friends feed, bob's p2.
        return list().getChildAt(0).findViewById(id);
    }

    private String likes() {
        // Joins the count text to the icon drawable's resource name, e.g. "1 like anim_like".
        return ((TextView) row(R.id.like_number)).getText() + " " + main.getResources().getResourceEntryName(
                shadowOf(((ImageView) row(R.id.like_icon)).getDrawable()).getCreatedFromResId());
    }

    private int rows(String collection) throws Exception {
        // Counts the backend records of the collection whose postId is p2.
        return Kinvey.client().appData(collection, GenericJson.class)
                .getBlocking(Kinvey.client().query().equals("postId", "p2")).execute().length;
    }

    @Test
    public void likeAndUnlikeFollowTheBackendAndAreStored() throws Throwable {
        open(SEED);
        row(R.id.btn_like).performClick();
        waitFor(() -> rows("postLikes") == 1 && likes().startsWith("1 like "));
        // A fresh like shows the animation; after the restart the stored like shows the static
        // ic_like_on.
        assertEquals("1 like anim_like", likes());
        main.finish();
        restartApp();
        reopen();
        assertEquals("1 like ic_like_on", likes());
        row(R.id.btn_like).performClick();
        waitFor(() -> rows("postLikes") == 0 && likes().startsWith("0 likes "));
        assertEquals("0 likes ic_like_off", likes());
    }

    @Test
    public void failedLikeLeavesTheRowUnlikedAndSaysSo() throws Throwable {
        open(SEED);
        // Makes the postLikes collection fail, so the like request errors.
        backendFails("postLikes");
        row(R.id.btn_like).performClick();
        waitFor(() -> main.getString(R.string.like_error).equals(lastToast()));
        assertEquals("0 likes ic_like_off", likes());
    }

    private void report(int button) throws Exception {
        row(R.id.btn_overflow).performClick();
        // Triggers the popup item with id 0, which opens the confirmation dialog checked next.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(0, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.report_abuse_confirmation), shadowOf(confirm).getMessage());
        confirm.getButton(button).performClick();
    }

    @Test
    public void reportAbuseAfterConfirmationRecordsItAndSaysHowItWent() throws Throwable {
        open(SEED);
        // Cancelling in the dialog records nothing.
        report(AlertDialog.BUTTON_NEGATIVE);
        idle();
        assertEquals(0, rows("postAbuse"));
        report(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> main.getString(R.string.report_abuse_success).equals(lastToast()));
        assertEquals(1, rows("postAbuse"));
        // With the collection failing, a confirmed report shows the failure toast.
        backendFails("postAbuse");
        report(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> main.getString(R.string.report_abuse_failed).equals(lastToast()));
    }

    private String opened(View view) throws Exception {
        view.performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        StringBuilder opened = new StringBuilder(next.getComponent().getShortClassName());
        // A TreeSet sorts the extra keys, so the result has a fixed order.
        for (String key : new TreeSet<>(next.getExtras().keySet())) {
            opened.append(' ').append(key).append('=').append(next.getExtras().get(key));
        }
        return opened.toString();
    }

    private static PatchView patch(View view, int number) {
        // A PatchView matches only when its image number is the one asked for.
        if (view instanceof PatchView) {
            return ((PatchView) view).getImageNum() == number ? (PatchView) view : null;
        }
        PatchView found = null;
        // Searches depth first and stops at the first match; the result is null when no descendant
        // matches.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = patch(((ViewGroup) view).getChildAt(i), number);
        }
        return found;
    }

    @Test
    public void rowOpensCommentsPlaceAuthorAndImages() throws Throwable {
        // Gives bob's post six images so the row shows its photo patches.
        open(SEED.replace("'bob near',", "'bob near', 'images': ['i1', 'i2', 'i3', 'i4', 'i5', 'i6'],"));
        assertEquals(".ui.activity.FeedItemActivity extra_feed_item_id=p2 extra_intend_to_comment=true", opened(row(R.id.btn_comment)));
        assertEquals(".ui.activity.PlaceDetailsActivity extra_id=pl2", opened(row(R.id.place)));
        assertEquals(".ui.activity.UserPageActivity extra_key_user_id=bob", opened(row(R.id.user_image)));
        assertEquals(".ui.activity.UserPageActivity extra_key_user_id=bob", opened(row(R.id.user_name)));
        String images = ".ui.activity.ImageViewerActivity extra_images_array=[i1, i2, i3, i4, i5, i6] extra_images_single_view=";
        // Patch numbers start at 1 and the starting index at 0, so patch 2 opens at index 1 and
        // patch 5 at index 4.
        assertEquals(images + "true extra_starting_index=1", opened(patch(row(R.id.feed_photo_patches), 2)));
        assertEquals(images + "false extra_starting_index=4", opened(patch(row(R.id.feed_photo_patches), 5)));
    }

    @Test
    public void ellipsisOverlayOfAPatchGoesWhenDisabled() {
        PatchView patch = new PatchView(app);
        // Enabling the ellipsis adds an overlay as a second child; disabling it removes the
        // overlay again.
        patch.setEllipsisEnabled(true);
        assertEquals(2, patch.getChildCount());
        patch.setEllipsisEnabled(false);
        assertEquals(1, patch.getChildCount());
    }
}
