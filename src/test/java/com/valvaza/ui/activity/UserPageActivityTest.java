/*
 * Tests open user pages from the drawer header, a post's author and commenter, and the up button
 * of the user places screen; they also check that ProfilePhotoView keeps the last user asked for.
 * seedUsers writes a real PNG for "me", seeds four users with places, ratings, posts and a
 * comment, and signs in as "me", so each test calls it first. The flows then wait on asynchronous
 * loads with waitFor rather than a fixed number of idles.
 */
package com.valvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.valvaza.AppTestCase;
import com.valvaza.R;
import com.valvaza.model.User;
import com.valvaza.services.KinveyRequestFactory;
import com.valvaza.ui.view.ProfilePhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics make Bitmap.compress produce a real PNG, which the image loader can decode into
 * a GlideDrawable.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserPageActivityTest extends AppTestCase {

    private void seedUsers() throws Exception {
        // The 8x8 ARGB image is written to the cache directory; PNG ignores the quality value of
        // 100.
        File photo = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only "me" has an image_url, which points at the file just written; "dee" has neither an
        // image_url nor a google_plus_id.
        seed("{'user': [{'_id': 'me', 'first_name': 'Ann', 'last_name': 'Lee', 'google_plus_id': 'g1', 'image_url': 'file://" + photo + "',"
                + " '_socialIdentity': {'google': {'access_token': 'google-token-g1'}}},"
                + " {'_id': 'bob', 'first_name': 'Bob', 'last_name': 'Ray', 'google_plus_id': 'g2'},"
                + " {'_id': 'cy', 'first_name': 'Cy', 'last_name': 'Orr', 'google_plus_id': 'g3'}, {'_id': 'dee', 'first_name': 'Dee', 'last_name': 'Ash'}],"
                + " 'places': [{'_id': 'pl1', 'name': 'Cafe Uno', 'lat': 42.69, 'lng': 23.32}, {'_id': 'pl2', 'name': 'Bar Dos', 'lat': 42.7, 'lng': 23.3}],"
                + " 'ratings': [{'userId': 'me', 'placeId': 'pl1', 'userRating': 5}, {'userId': 'bob', 'placeId': 'pl2', 'userRating': 3}],"
                + " 'posts': [{'_id': 'p1', 'author': 'me', 'placeId': 'pl1', 'text': 'my post'},"
                + " {'_id': 'p2', 'author': 'bob', 'placeId': 'pl1', 'text': 'bob post'}],"
                + " 'comments': [{'userId': 'cy', 'postId': 'p2', 'text': 'hi there'}]}");
        // The token matches the google access_token seeded for "me", so the signed-in user is
        // "me".
        signIn("google-token-g1");
    }

    private static List<String> shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Matches either a view's text or its content description; it throws when nothing matches,
     * because it reads index 0.
     */
    private static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void drawerHeaderOpensOwnPageWithPhotoNameAndPosts() throws Exception {
        seedUsers();
        // Starts the headless entry activity and follows it on to MainUI.
        MainUI main = follow(start(HeadlessMainActivity.class));
        TextView name = (TextView) main.findViewById(R.id.drawer).findViewById(R.id.name);
        // The drawer header name fills in asynchronously after sign-in, so it is empty until then.
        waitFor(() -> name.getText().length() > 0);
        name.performClick();
        // Peek leaves the started intent queued, unlike getNextStartedActivity, so the following
        // follow(main) can still use it.
        assertEquals("me", shadowOf(main).peekNextStartedActivity().getStringExtra("extra_key_user_id"));
        UserPageActivity page = follow(main);
        waitFor(() -> shown(page).contains("my post"));
        ImageView photo = (ImageView) page.findViewById(R.id.profile_photo);
        waitFor(() -> photo.getDrawable() instanceof GlideDrawable);
        assertEquals("Ann Lee", ((TextView) page.findViewById(R.id.name)).getText().toString());
        // The page shows only the posts written by the user it belongs to.
        assertFalse(shown(page).contains("bob post"));
    }

    @Test
    public void photoShowsTheLastUserAskedForAndThePlaceholderForOneWithout() throws Throwable {
        seedUsers();
        UserPageActivity page = start(UserPageActivity.class, new Intent(app, UserPageActivity.class).putExtra("extra_key_user_id", "me"));
        ProfilePhotoView photo = (ProfilePhotoView) page.findViewById(R.id.profile_photo);
        waitFor(() -> photo.getDrawable() instanceof GlideDrawable);
        Drawable mine = photo.getDrawable();
        // Loads cy's User now so it can be delivered late to the view further down.
        User cy = KinveyRequestFactory.getUser("cy").await();
        // Asks for cy and then dee at once; the wait holds until dee is set and the photo has left
        // mine's image.
        photo.setUser("cy");
        photo.setUser("dee");
        waitFor(() -> photo.getUser() != null && "dee".equals(photo.getUser().getId())
                && photo.getDrawable() != mine);
        // A stale result for cy arrives after dee was requested, and it must not replace the user
        // the view shows.
        photo.onSuccess(cy);
        idle();
        assertEquals("dee", photo.getUser().getId());
    }

    @Test
    public void aPostsAuthorAndACommenterOpenTheirPagesWhichKeepTheUserOnRecreation() throws Exception {
        seedUsers();
        FeedItemActivity post = start(FeedItemActivity.class, new Intent(app, FeedItemActivity.class).putExtra("extra_feed_item_id", "p2"));
        waitFor(() -> shown(post).contains("hi there"));
        // getNextStartedActivity consumes the author's intent, so the next click's intent is the
        // only one left.
        withText(post, "Bob Ray").performClick();
        assertEquals("bob", shadowOf(post).getNextStartedActivity().getStringExtra("extra_key_user_id"));
        idle();
        withText(post, "Cy Orr").performClick();
        // The page is built from the commenter's intent, and recreate checks that the user id
        // extra survives.
        ActivityController<UserPageActivity> page = Robolectric.buildActivity(UserPageActivity.class, shadowOf(post).getNextStartedActivity()).setup();
        page.recreate();
        waitFor(() -> shown(page.get()).contains("Cy Orr") && page.get().findViewById(R.id.user_places).isShown());
    }

    @Test
    @Config(shadows = ShadowUpNavigation.class)
    public void userPlacesShowThatUsersPlacesAndUpReturnsToTheirPage() throws Exception {
        seedUsers();
        UserPageActivity bob = start(UserPageActivity.class, new Intent(app, UserPageActivity.class).putExtra("extra_key_user_id", "bob"));
        waitFor(() -> bob.findViewById(R.id.user_places).isShown());
        bob.findViewById(R.id.user_places).performClick();
        UserPlacesActivity places = follow(bob);
        waitFor(() -> shown(places).contains("Bar Dos"));
        // Cafe Uno was rated only by "me", so bob's place list must leave it out.
        assertFalse(shown(places).contains("Cafe Uno"));
        // The up button is found by its content description.
        withText(places, places.getString(R.string.abc_action_bar_up_description)).performClick();
        // Starting a page from the recorded up intent proves that the intent still names bob.
        UserPageActivity back = start(UserPageActivity.class, ShadowUpNavigation.sUp);
        waitFor(() -> shown(back).contains("bob post"));
        assertEquals("Bob Ray", ((TextView) back.findViewById(R.id.name)).getText().toString());
    }

    /** Records the intent of the system's up navigation, which Robolectric leaves out. */
    @Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
    public static class ShadowUpNavigation {
        /**
         * Static, so the test can read it after the activity calls up; nothing clears it between
         * tests.
         */
        static Intent sUp;

        @Implementation
        protected static boolean navigateUpTo(IBinder token, Intent upIntent, String type, int resultCode, Intent resultData) {
            sUp = upIntent;
            return true;
        }
    }
}
