/*
 * Routes app launch. When Kinvey.login reports a stored user, the activity starts MainUI at once
 * and refreshes that user in the background; otherwise it starts Welcome. In both cases it
 * finishes itself, so it stays off the back stack.
 */
package com.valvaza.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valvaza.app.Kinvey;
import com.valvaza.events.OnCurrentUserLoadedEvent;
import com.kinvey.android.Client;
import com.kinvey.android.callback.KinveyUserCallback;
import com.kinvey.java.User;

import de.greenrobot.event.EventBus;

/**
 * This Headless activity will serve as an activity which launches the main ui or the
 * welcome activity.
 *
 */
public class HeadlessMainActivity extends BaseActivity {

    private static final String TAG = HeadlessMainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Kinvey.login(getApplication())) {
            Client kinvey = Kinvey.client();
            Log.d(TAG, "Logged in as " + kinvey.user().getId());
            // Update user info
            kinvey.user().retrieve(new KinveyUserCallback() {
                @Override
                public void onSuccess(User result) {
                    Log.d(TAG, "User data updated");
                    // Runs after MainUI has already started, because retrieve is asynchronous; the
                    // sticky post lets subscribers that register later still receive the loaded
                    // user.
                    Kinvey.setCurrentUser(new com.valvaza.model.User(result));
                    EventBus.getDefault().postSticky(new OnCurrentUserLoadedEvent(Kinvey.getCurrentUser()));
                }

                @Override
                public void onFailure(Throwable error) {
                    // On failure only a log line is written, and the current user is left as it
                    // was.
                    Log.d(TAG, "Failed to update user data: ", error);
                }
            });
            startActivity(new Intent(this, MainUI.class));
        } else {
            Log.d(TAG, "No user logged in");
            startActivity(new Intent(this, Welcome.class));
        }
        finish();
    }
}
