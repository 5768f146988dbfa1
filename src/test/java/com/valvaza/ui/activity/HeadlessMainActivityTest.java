/*
 * Checks how the launcher routes: with no sign-in it forwards to Welcome and finishes, and with a
 * stored Google sign-in it finishes and opens MainUI, whose header then shows the seeded user's
 * full name.
 */
package com.valvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valvaza.AppTestCase;
import com.valvaza.R;

import org.junit.Test;

public class HeadlessMainActivityTest extends AppTestCase {

    @Test
    public void withoutSignInOpensWelcome() throws Exception {
        HeadlessMainActivity launcher = start(HeadlessMainActivity.class);
        // The class name is short, relative to the app package, which is why it starts with a dot.
        assertEquals(".ui.activity.Welcome", nextStartedClass(launcher));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void storedSignInOpensMainUiWithTheUser() throws Exception {
        seed("{'user': [{'_id': 'me', 'first_name': 'Ann', 'last_name': 'Lee', 'google_plus_id': 'g1',"
                + " '_socialIdentity': {'google': {'access_token': 'google-token-g1'}}}]}");
        signIn("google-token-g1");
        HeadlessMainActivity launcher = start(HeadlessMainActivity.class);
        assertTrue(launcher.isFinishing());
        MainUI main = follow(launcher);
        TextView name = (TextView) main.findViewById(R.id.name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Ann Lee", name.getText().toString());
    }
}
