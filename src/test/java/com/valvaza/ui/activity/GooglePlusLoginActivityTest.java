/*
 * Drives Google sign-in end to end, with the Google person supplied through the
 * "stubs.google.person" setting, and checks what the login screen stores and how it ends. The main
 * test starts at Welcome and follows the intent Welcome started into GooglePlusLoginActivity. It
 * waits for that screen to finish, then restarts Welcome so that it forwards to MainUI with the
 * saved user. The other tests start the login screen alone and check the toast and the finishing
 * for a person with no account, a failed connection and a refused backend sign-in.
 */
package com.valvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.kinvey.java.User;
import com.valvaza.AppTestCase;
import com.valvaza.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GooglePlusLoginActivityTest extends AppTestCase {

    /**
     * Single-quoted JSON. The three visible ids are checked below against only two friend ids, so
     * one of them is expected not to become a friend.
     */
    private static final String PERSON = "{'id': 'g1', 'givenName': 'Ann', 'familyName': 'Lee',"
            + " 'account': 'ann@example.com', 'visible': ['g2', 'g3', 'g404']}";

    @Test
    public void googleSignInSavesProfileAndFriendsThenWelcomeOpensMainUi() throws Exception {
        seed(WelcomeTest.FRIENDS);
        setting("stubs.google.person", PERSON);
        ActivityController<Welcome> welcome = Robolectric.buildActivity(Welcome.class).setup();
        welcome.get().findViewById(R.id.google_login).performClick();
        // Pausing and stopping Welcome puts it in the background while the login screen runs, so
        // the later restart and resume replay its return to the front.
        welcome.pause().stop();
        GooglePlusLoginActivity login = follow(welcome.get());
        waitFor(login::isFinishing);
        User saved = WelcomeTest.storedUser();
        assertEquals("g1", saved.get("google_plus_id"));
        assertEquals("Ann", saved.get("first_name"));
        assertEquals("ann@example.com", saved.get("email"));
        assertEquals("[f2, f3]", WelcomeTest.friendIds().toString());
        // A positive last-update time shows that the sign-in also recorded when the user was
        // refreshed; the default of 0 would fail this check.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getLong(app.getString(R.string.pref_key_last_user_update), 0) > 0);

        welcome.restart().resume();
        waitFor(() -> welcome.get().isFinishing());
        MainUI main = follow(welcome.get());
        TextView name = (TextView) main.findViewById(R.id.name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Ann Lee", name.getText().toString());
    }

    @Test
    public void personWithoutAccountGetsNoTokenAndFinishes() throws Exception {
        // This person has no 'account' field, which the expected toast ties to getting no token.
        setting("stubs.google.person", "{'id': 'g1', 'givenName': 'Ann', 'familyName': 'Lee'}");
        GooglePlusLoginActivity login = start(GooglePlusLoginActivity.class);
        waitFor(() -> "Failed to get token".equals(lastToast()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void connectionFailureWithoutResolutionFinishes() throws Exception {
        GooglePlusLoginActivity login = start(GooglePlusLoginActivity.class);
        // A default ConnectionResult carries no resolution, so the screen has nothing to retry and
        // is expected to finish at once.
        login.onConnectionFailed(new ConnectionResult());
        assertTrue(login.isFinishing());
        assertEquals("Could not log in", lastToast());
    }

    @Test
    public void refusedBackendLoginShowsToastAndFinishes() throws Exception {
        setting("stubs.google.person", PERSON);
        WelcomeTest.refuseSignIns();
        GooglePlusLoginActivity login = start(GooglePlusLoginActivity.class);
        waitFor(login::isFinishing);
        assertEquals("failed Kinvey google login", lastToast());
    }
}
