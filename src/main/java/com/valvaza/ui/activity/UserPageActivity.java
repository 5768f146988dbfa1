/*
 * Shows a user's page for the id passed under EXTRA_KEY_USER_ID and hands that id to the
 * UserPageFragment declared in the layout. The id is written in onSaveInstanceState and read back
 * on recreation, where the saved state takes precedence over the launch extras.
 */
package com.valvaza.ui.activity;

import android.os.Bundle;

import com.valvaza.R;
import com.valvaza.ui.fragment.UserPageFragment;

public class UserPageActivity extends BaseActivity {

    public static final String EXTRA_KEY_USER_ID = "extra_key_user_id";
    private static final String TAG = UserPageActivity.class.getSimpleName();

    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state, when present, replaces the intent extras as the source of the id; if
        // neither exists, mUserId stays null and null is passed to the fragment.
        Bundle data = getIntent().getExtras();
        if (savedInstanceState != null)
            data = savedInstanceState;
        if (data != null)
            mUserId = data.getString(EXTRA_KEY_USER_ID);

        setContentView(R.layout.user_info);
        // The lookup comes after setContentView, because that call inflates the fragment from the
        // layout.
        UserPageFragment userPageFragment = (UserPageFragment) getSupportFragmentManager().findFragmentById(R.id.frag_user_info);
        userPageFragment.setUser(mUserId);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_KEY_USER_ID, mUserId);
        super.onSaveInstanceState(outState);
    }

}
