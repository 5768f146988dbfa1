/*
 * Covers the single-post screen, which shows the post, its comments and a comment box. seedPost
 * stores Ann's post with a given number of comments, and open builds the activity with or without
 * the intent to comment. shown collects the visible texts without relative times. Together they
 * check opening from the feed's comment button, sending and enabling comments, the initial scroll
 * position, failures while saving and loading, liking and reporting, and state kept across
 * recreation. Row counts assume one post header, one row per comment and one comment-box row.
 */
package com.valvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.valvaza.AppTestCase;
import com.valvaza.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.List;

public class FeedItemActivityTest extends AppTestCase {

    /**
     * The seed is left open inside the comments array; seedPost appends the comments and closes
     * the JSON.
     */
    private static final String SEED = "{'user': ["
            + "{'_id': 'me', 'first_name': 'Ann', 'last_name': 'Lee', 'google_plus_id': 'g1',"
            + " '_socialIdentity': {'google': {'access_token': 'google-token-g1'}}},"
            + "{'_id': 'bob', 'first_name': 'Bob', 'last_name': 'Ray', 'google_plus_id': 'g2'},"
            + "{'_id': 'cy', 'first_name': 'Cy', 'last_name': 'Orr', 'google_plus_id': 'g3'}],"
            + "'places': [{'_id': 'pl1', 'name': 'Cafe Uno', 'lat': 42.69, 'lng': 23.32}],"
            + "'posts': [{'_id': 'p1', 'author': 'me', 'placeId': 'pl1', 'text': 'Great coffee',"
            + " '_kmd': {'ect': '2024-01-01T10:00:00.000Z'}}], 'comments': [";

    /** Ann's post with comments "Note 1".."Note n" by Bob and Cy in turn, stored newest first. */
    private void seedPost(int comments) throws Exception {
        StringBuilder sb = new StringBuilder(SEED);
        // The loop counts down, so the comments are stored newest first. Odd numbers are Bob's and
        // even ones Cy's, and comment i is timed at 11:0i; with 12 comments the last is 11:12.
        for (int i = comments; i > 0; i--) {
            sb.append(String.format("{'userId': '%s', 'postId': 'p1', 'text': 'Note %d', '_kmd': {'ect': '2024-01-01T11:%02d:00.000Z'}},",
                    i % 2 == 1 ? "bob" : "cy", i, i));
        }
        seed(sb.append("]}").toString());
        signIn("google-token-g1");
    }

    private ActivityController<FeedItemActivity> open(boolean toComment) throws Exception {
        Intent intent = new Intent(app, FeedItemActivity.class).putExtra("extra_feed_item_id", "p1");
        intent.putExtra("extra_intend_to_comment", toComment);
        ActivityController<FeedItemActivity> controller = Robolectric.buildActivity(FeedItemActivity.class, intent).setup();
        ListView list = list(controller.get());
        waitFor(() -> list.getAdapter() != null);
        idle();
        return controller;
    }

    private static List<String> shown(FeedItemActivity activity) {
        List<String> texts = texts(activity.getWindow().getDecorView());
        // Relative times such as "5 minutes ago" are dropped so the assertions do not depend on
        // the clock.
        texts.removeIf(text -> text.endsWith(" ago"));
        return texts;
    }

    /** The shown texts from the first given one on, without the window title. */
    private static List<String> from(List<String> list, String first) {
        // indexOf picks the first occurrence, so "Ann Lee" matches the post author ahead of any
        // later comment by Ann. A missing text gives -1, and subList then throws.
        return list.subList(list.indexOf(first), list.size() - 1);
    }

    private static ListView list(FeedItemActivity activity) {
        // The comment list is the second child of the content fragment's root view, so this
        // depends on that layout's child order.
        return (ListView) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()).getChildAt(1);
    }

    @Test
    public void commentButtonOfAFeedRowOpensThePostAndSendsAComment() throws Exception {
        seedPost(2);
        locateAt(42.69, 23.32);
        MainUI main = start(MainUI.class);
        ListView feed = (ListView) main.findViewById(R.id.list_view);
        waitFor(() -> feed.getChildCount() > 0);
        feed.getChildAt(0).findViewById(R.id.btn_comment).performClick();
        FeedItemActivity item = follow(main);
        waitFor(() -> shown(item).contains("Note 1"));
        // Comments are shown oldest first (Note 1, then Note 2) even though they were stored
        // newest first.
        assertEquals(Arrays.asList("Ann Lee", "Cafe Uno", "Great coffee", "0 likes", "2 comments",
                "Bob Ray", "Note 1", "Cy Orr", "Note 2", "Send"), from(shown(item), "Ann Lee"));
        View send = item.findViewById(R.id.comment_button);
        EditText box = (EditText) item.findViewById(R.id.comment_edit);
        box.setText("   ");
        // Text that is only whitespace counts as empty, so sending stays disabled.
        assertFalse(send.isEnabled());
        box.setText("Lovely");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> shown(item).contains("Lovely"));
        assertTrue(shown(item).contains("3 comments"));
        // The new comment is appended after the existing ones, and the box is cleared, which
        // disables send again.
        assertEquals(Arrays.asList("Note 2", "Ann Lee", "Lovely", "Send"), from(shown(item), "Note 2"));
        assertFalse(send.isEnabled());
    }

    @Test
    public void openedToCommentTheListIsAtTheCommentBoxElseAtThePost() throws Exception {
        seedPost(12);
        ListView top = list(open(false).get());
        ListView box = list(open(true).get());
        // With 12 comments the list has 14 rows (0..13). Without the intent it starts at the post
        // and the box row is off screen; with it the list ends at the box, row 13, and so is
        // scrolled.
        assertEquals(0, top.getFirstVisiblePosition());
        assertTrue(top.getLastVisiblePosition() < 13);
        assertEquals(13, box.getLastVisiblePosition());
        assertTrue(box.getFirstVisiblePosition() > 0);
    }

    private static void send(FeedItemActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.comment_edit)).setText(text);
        activity.findViewById(R.id.comment_button).performClick();
    }

    @Test
    public void failedSaveKeepsTheTextAndTellsTheUser() throws Exception {
        seedPost(2);
        FeedItemActivity item = open(false).get();
        backendFails("comments");
        send(item, "Lovely");
        waitFor(() -> "Could not save the comment".equals(lastToast()));
        // The unsent text stays in the box. The count and the 4 rows (header, two comments, box)
        // are unchanged.
        assertEquals("Lovely", ((EditText) item.findViewById(R.id.comment_edit)).getText().toString());
        assertTrue(shown(item).contains("2 comments"));
        assertEquals(4, list(item).getCount());
    }

    @Test
    public void postWhoseCommentsCannotLoadClosesTheScreen() throws Exception {
        seedPost(2);
        backendFails("comments");
        // Started without extra_intend_to_comment. The failing comment load should close the
        // screen with a toast.
        FeedItemActivity item = start(FeedItemActivity.class, new Intent(app, FeedItemActivity.class).putExtra("extra_feed_item_id", "p1"));
        waitFor(item::isFinishing);
        assertEquals("Could not load the post", lastToast());
    }

    @Test
    public void postIsLikedAndReportedFromThisScreen() throws Exception {
        seedPost(2);
        FeedItemActivity item = open(false).get();
        item.findViewById(R.id.btn_like).performClick();
        waitFor(() -> shown(item).contains("1 like"));
        item.findViewById(R.id.btn_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is invoked directly with the first menu item, the report entry, and the
        // confirmation dialog's positive button is then pressed.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Post reported".equals(lastToast()));
    }

    @Test
    public void commentsAndTheDraftSurviveRecreation() throws Exception {
        seedPost(2);
        ActivityController<FeedItemActivity> controller = open(false);
        send(controller.get(), "Lovely");
        waitFor(() -> shown(controller.get()).contains("3 comments"));
        ((EditText) controller.get().findViewById(R.id.comment_edit)).setText("Draft");
        // Comment loading fails before recreation, so the restored list can only come from saved
        // state and not from a fresh fetch.
        backendFails("comments");
        controller.recreate();
        idle();
        // "Draft" appears because the comment box's text is among the shown texts, restored along
        // with the three comments.
        assertEquals(Arrays.asList("Ann Lee", "Cafe Uno", "Great coffee", "0 likes", "3 comments",
                "Bob Ray", "Note 1", "Cy Orr", "Note 2", "Ann Lee", "Lovely", "Draft", "Send"),
                from(shown(controller.get()), "Ann Lee"));
    }
}
