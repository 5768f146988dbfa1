/*
 * Tests cover the Welcome screen: a tutorial shown only until it is dismissed, a Facebook sign-in
 * that stores the profile, friends and an update time and then opens MainUI, and the failure
 * paths. The Facebook profile comes from the stubs.facebook.person setting and the backend users
 * from seed. refuseSignIns, storedUser and friendIds are static helpers that read or change the
 * stored backend state.
 */
package com.valvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.kinvey.java.Query;
import com.kinvey.java.User;
import com.valvaza.AppTestCase;
import com.valvaza.R;
import com.valvaza.app.Kinvey;
import com.valvaza.model.persist.UserEntry;
import com.valvaza.services.Data;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class WelcomeTest extends AppTestCase {

    /**
     * Users are matched to Facebook friends by facebook_id; x9 is not in any stubbed friend list.
     */
    static final String FRIENDS = "{'user': [{'_id': 'f2', 'first_name': 'Bo', 'last_name': 'Ng', 'google_plus_id': 'g2', 'facebook_id': 'fb2'},"
            + " {'_id': 'f3', 'first_name': 'Cy', 'last_name': 'Ox', 'google_plus_id': 'g3', 'facebook_id': 'fb3'},"
            + " {'_id': 'x9', 'first_name': 'Di', 'last_name': 'Po', 'google_plus_id': 'g9', 'facebook_id': 'fb9'}]}";

    private static final String TUTORIAL = "Sign in with Google or Facebook.";

    @Test
    public void tutorialShowsOnFirstLaunchUntilDismissed() throws Exception {
        Welcome welcome = start(Welcome.class);
        idle();
        View decor = welcome.getWindow().getDecorView();
        assertTrue(texts(decor).contains(TUTORIAL));
        decor.findViewById(R.id.confirm).performClick();
        // Two seconds on the main looper lets the delayed dismissal finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(texts(decor).contains(TUTORIAL));
        // Dismissal stores 1 under the tutorial preference key, and that value keeps the tutorial
        // hidden after the app restarts.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.pref_key_tutorial_login), 0));

        restartApp();
        Welcome again = start(Welcome.class);
        idle();
        assertFalse(texts(again.getWindow().getDecorView()).contains(TUTORIAL));
    }

    @Test
    public void facebookSignInSavesProfileAndFriendsAndOpensMainUi() throws Exception {
        seed(FRIENDS);
        setting("stubs.facebook.person", "{'id': 'fb1', 'first_name': 'Ann', 'last_name': 'Lee',"
                + " 'email': 'ann@example.com', 'friends': ['fb2', 'fb3', 'fb404']}");
        Welcome welcome = start(Welcome.class);
        welcome.findViewById(R.id.facebook_login).performClick();
        waitFor(welcome::isFinishing);
        MainUI main = follow(welcome);
        TextView name = (TextView) main.findViewById(R.id.name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Ann Lee", name.getText().toString());
        // Reads the user back from the backend to check the fields the sign-in saved.
        User saved = storedUser();
        assertEquals("fb1", saved.get("facebook_id"));
        assertEquals("ann@example.com", saved.get("email"));
        assertEquals("[f2, f3]", friendIds().toString());
        // A positive timestamp shows the last user update time was written during sign-in.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getLong(app.getString(R.string.pref_key_last_user_update), 0) > 0);
    }

    @Test
    public void failedFacebookLoginShowsErrors() throws Exception {
        // No stubbed Facebook person is set yet, so the Facebook login itself fails.
        Welcome welcome = start(Welcome.class);
        welcome.findViewById(R.id.facebook_login).performClick();
        idle();
        assertEquals(app.getString(R.string.login_facebook_error), lastToast());

        setting("stubs.facebook.person", "{'id': 'fb1', 'first_name': 'Ann', 'last_name': 'Lee'}");
        // Facebook now succeeds but the backend refuses the sign-in, so a different error shows
        // and the screen stays open.
        refuseSignIns();
        welcome.findViewById(R.id.facebook_login).performClick();
        idle();
        assertEquals(app.getString(R.string.login_error_pw), lastToast());
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void failedUserRefetchAfterFacebookSignInStillOpensMainUi() throws Exception {
        seed(FRIENDS);
        setting("stubs.facebook.person", "{'id': 'fb1', 'first_name': 'Ann', 'last_name': 'Lee', 'friends': ['fb2']}");
        // A paused executor holds the sign-in tasks, so the stored user can be removed between
        // sign-in and the later refetch.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Welcome welcome = start(Welcome.class);
        welcome.findViewById(R.id.facebook_login).performClick();
        waitFor(background::hasQueuedTasks);
        background.runAll();
        // Deleting the active user file after sign-in makes the refetch fail; assertTrue also
        // proves the file was there.
        assertTrue(new File(app.getFilesDir(), "kinvey/active_user").delete());
        waitFor(welcome::isFinishing);
        assertEquals(".ui.activity.MainUI", nextStartedClass(welcome));
    }

    /** The backend can no longer keep a sign-in. */
    static void refuseSignIns() {
        // Puts a directory at the active_user path; mkdirs returns true only if it created it, so
        // the path must not exist yet.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "kinvey/active_user").mkdirs());
    }

    static User storedUser() throws Exception {
        // Looks up the signed-in user's id and fetches that record from the backend by _id; [0]
        // takes the first match.
        String id = Kinvey.client().user().getId();
        return Kinvey.client().user().retrieveBlocking(new Query().equals("_id", id)).execute()[0];
    }

    static TreeSet<String> friendIds() {
        // UserEntry rows whose friend field is true are the stored friends.
        List<UserEntry> friends = Data.getByQuery(UserEntry.class, ArrayList.class, UserEntry.FIELD_FRIEND, true);
        // A TreeSet sorts the ids, so its toString has a fixed order such as "[f2, f3]".
        TreeSet<String> ids = new TreeSet<>();
        for (UserEntry friend : friends) {
            ids.add(friend.getPayload().getId());
        }
        return ids;
    }
}
