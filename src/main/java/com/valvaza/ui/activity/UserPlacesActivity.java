/*
 * Shows a user's places. The launch intent carries the whole user as JSON under
 * EXTRA_KEY_USER_PLACES_ID; it is parsed into a User and given to the UserPlaceFragment from the
 * layout. The user's id is kept so that Up navigation can open the parent activity on that same
 * user through UserPageActivity.EXTRA_KEY_USER_ID.
 */
package com.valvaza.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;

import com.valvaza.R;
import com.valvaza.model.User;
import com.valvaza.ui.fragment.UserPlaceFragment;

public class UserPlacesActivity extends BaseActivity {

    public static final String EXTRA_KEY_USER_PLACES_ID = "extra_key_user_places_id";
    private static final String TAG = UserPlacesActivity.class.getSimpleName();

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The value under this key is the user serialized as JSON, not a bare id. The extras
        // bundle must be present because it is dereferenced directly.
        String userJson = intent.getExtras().getString(EXTRA_KEY_USER_PLACES_ID);
        User user = User.parseJson(userJson, User.class);
        userId = user.getId();
        setContentView(R.layout.user_places_info);
        UserPlaceFragment userPageFragment = (UserPlaceFragment) getSupportFragmentManager().findFragmentById(R.id.frag_user_places_info);
        userPageFragment.setPlaceData(user);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The parent intent carries the user id so the parent page shows the same user.
                // When this activity runs in another app's task, a new task is built with the
                // parent stack; otherwise the existing parent activity is brought back.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                upIntent.putExtra(UserPageActivity.EXTRA_KEY_USER_ID, userId);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                handled = true;
                break;
            default:
                // Any item other than Up falls through to BaseActivity's handling, and its result
                // is returned as is.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

}
