/*
 * Covers the main screen: its drawer entries, the page and title each entry selects, how the open
 * drawer changes the action bar and Back, the user header, and the settings and privacy pages.
 * Each test signs in a seeded user, lets HeadlessMainActivity route, and builds MainUI from the
 * intent it started, so MainUI gets the same extras the launcher gives it. The helpers read the
 * drawer rows as text plus icon name and let the drawer slide finish before anything is asserted.
 */
package com.valvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaza.AppTestCase;
import com.valvaza.R;
import com.valvaza.ui.fragment.FeedFragment;
import com.valvaza.ui.fragment.ProfileFragment;
import com.zennerix.patchworklayout.PatchworkLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MainUITest extends AppTestCase {

    /**
     * Builds MainUI from the launcher's next started intent rather than from a bare intent; idling
     * afterwards runs pending main-thread work so the first page and the header are in place.
     */
    private ActivityController<MainUI> open() throws Exception {
        seed("{'user': [{'_id': 'me', 'first_name': 'Ann', 'last_name': 'Lee', 'google_plus_id': 'g1',"
                + " '_socialIdentity': {'google': {'access_token': 'google-token-g1'}}}]}");
        signIn("google-token-g1");
        Intent next = shadowOf(start(HeadlessMainActivity.class)).getNextStartedActivity();
        ActivityController<MainUI> controller = Robolectric.buildActivity(MainUI.class, next).setup();
        idle();
        return controller;
    }

    /** Lets the drawer's slide finish (it moves only while the window is drawn). */
    private static void settle(MainUI main) {
        // Ten rounds of 100 ms give the drawer one second of clock time, with a draw at each step.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Turns each row into "text icon", or "text bold icon" for a bold row, where icon is the
     * resource entry name of the row's left compound drawable. For example, the selected Feed
     * entry reads "Feed bold ic_feed_selected".
     */
    private static List<String> entries(MainUI main) {
        ListView list = (ListView) main.findViewById(R.id.list);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child of the list must be a TextView whose left drawable was created from a
            // resource; a row without one would fail here.
            TextView tab = (TextView) list.getChildAt(i);
            Typeface face = tab.getTypeface();
            entries.add(tab.getText() + (face != null && face.getStyle() == Typeface.BOLD ? " bold " : " ")
                    + main.getResources().getResourceEntryName(shadowOf(tab.getCompoundDrawables()[0]).getCreatedFromResId()));
        }
        return entries;
    }

    /**
     * Clicks the row at position, passing the position as both index and id, then settles so that
     * any drawer slide started by the click finishes.
     */
    private static void choose(MainUI main, int position) {
        ListView list = (ListView) main.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(position), position, position);
        settle(main);
    }

    private static boolean drawerOpen(MainUI main) {
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.drawer));
    }

    @Test
    public void drawerEntrySwapsPageAndTitleWhichSurviveRecreation() throws Exception {
        ActivityController<MainUI> controller = open();
        MainUI main = controller.get();
        // Exactly one entry is bold and uses its _selected icon; choosing another entry moves both
        // to it.
        assertEquals(Arrays.asList("Feed bold ic_feed_selected", "Explore ic_explore_not_selected",
                "Bucket list ic_myplaces_not_selected", "Settings ic_set_not_selected"), entries(main));
        assertEquals("Feed", main.getTitle());
        choose(main, 1);
        assertEquals(Arrays.asList("Feed ic_feed_not_selected", "Explore bold ic_explore_selected",
                "Bucket list ic_myplaces_not_selected", "Settings ic_set_not_selected"), entries(main));
        assertEquals("Explore", main.getTitle());
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Explore reuses FeedFragment. The fragment is tagged with the entry title, which is also
        // how the Settings test finds its page.
        assertTrue(page instanceof FeedFragment);
        assertEquals("Explore", page.getTag());
        // The title must survive recreation instead of falling back to Feed.
        main = controller.recreate().get();
        idle();
        assertEquals("Explore", main.getTitle());
    }

    @Test
    public void openDrawerShowsAppNameWithoutSearchAndBackClosesItFirst() throws Exception {
        MainUI main = open().get();
        assertTrue(main.findViewById(R.id.menu_item_search).isShown());
        ArrayList<View> home = new ArrayList<>();
        // The home button is found by its content description, the drawer-open accessibility
        // string.
        main.getWindow().getDecorView().findViewsWithText(home, main.getString(R.string.acc_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        home.get(0).performClick();
        settle(main);
        assertTrue(drawerOpen(main));
        // While the drawer is open, the title shows the app name and the search action is gone
        // from the menu.
        assertEquals("ValvaZa", main.getTitle());
        assertNull(main.findViewById(R.id.menu_item_search));
        // The first Back only closes the drawer and brings back the Feed title and search; only
        // the second Back finishes the activity.
        main.onBackPressed();
        settle(main);
        assertFalse(drawerOpen(main));
        assertFalse(main.isFinishing());
        assertEquals("Feed", main.getTitle());
        assertTrue(main.findViewById(R.id.menu_item_search).isShown());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void headerShowsTheUserAndOpensTheirPageAndUpdaterStartsOnce() throws Exception {
        MainUI main = open().get();
        View drawer = main.findViewById(R.id.drawer);
        TextView name = (TextView) drawer.findViewById(R.id.name);
        PatchworkLayout photo = (PatchworkLayout) drawer.findViewById(R.id.profile_photo);
        assertEquals("Ann Lee", name.getText().toString());
        // The photo uri is built from the user's google_plus_id, g1, with a size of 200.
        assertEquals(Collections.singletonList("https://plus.google.com/s2/photos/profile/g1?sz=200"), photo.getImages());
        // Both the name and the photo's last child must open the user's page, with 'me' as the
        // user id extra.
        for (View view : Arrays.asList(name, photo.getChildAt(photo.getChildCount() - 1))) {
            view.performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("me", page.getStringExtra("extra_key_user_id"));
        }

        // Opening MainUI started the updater service, and routing through the launcher again must
        // not start it a second time.
        assertEquals(".app.service.UpdaterService", shadowOf(app).getNextStartedService().getComponent().getShortClassName());
        start(HeadlessMainActivity.class);
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void headerPhotoCurtainLiftsAfterRepeatedLoadsAndAfterADetachWhileLoading() throws Exception {
        MainUI main = open().get();
        PatchworkLayout photo = (PatchworkLayout) main.findViewById(R.id.drawer).findViewById(R.id.profile_photo);
        // Child 0 is the curtain over the photo, and it must end up INVISIBLE once loading
        // settles.
        View curtain = photo.getChildAt(0);
        // Two loads back to back, the first replaced before it can finish, must still lift the
        // curtain.
        photo.setImages("file:///none/1.jpg");
        photo.setImages("file:///none/2.jpg");
        waitFor(() -> curtain.getVisibility() == View.INVISIBLE);
        photo.setImages("file:///none/3.jpg");
        // A pre-draw followed by removing and re-adding the photo detaches it while the third load
        // is still running; the fourth load after reattaching must still lift the curtain.
        photo.getViewTreeObserver().dispatchOnPreDraw();
        ViewGroup header = (ViewGroup) photo.getParent();
        header.removeView(photo);
        header.addView(photo, 0);
        photo.setImages("file:///none/4.jpg");
        waitFor(() -> curtain.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void settingsShowTheUserAndOpenPrivacyWhichLoadsThePage() throws Exception {
        MainUI main = open().get();
        // Position 3 is Settings, whose fragment is a ProfileFragment tagged with its title.
        choose(main, 3);
        assertEquals("Settings", main.getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Settings") instanceof ProfileFragment);
        View settings = main.getSupportFragmentManager().findFragmentByTag("Settings").getView();
        assertEquals("Ann Lee", ((TextView) settings.findViewById(R.id.name)).getText().toString());
        settings.findViewById(R.id.privacy_policy).performClick();
        Privacy privacy = follow(main);
        WebView page = (WebView) privacy.findViewById(R.id.privacy_view);
        // Until the page reports that it has finished, the loading view is shown and the web view
        // hidden; the test calls onPageFinished itself, with the last loaded url.
        assertTrue(privacy.findViewById(R.id.loading_view).isShown());
        assertFalse(page.isShown());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(privacy.findViewById(R.id.loading_view).isShown());
        assertTrue(page.isShown());
    }
}
