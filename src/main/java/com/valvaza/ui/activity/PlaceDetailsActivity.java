/*
 * Shows one place's details in a PlaceDetailsFragment, identified by an "extra_id" extra or,
 * failing that, by the "place" query parameter of the intent's data URI. onCreate and onNewIntent
 * both pass through handleNewIntent, so a reused activity switches places in the same way. With no
 * id, the activity opens MainUI and finishes.
 */
package com.valvaza.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.valvaza.R;
import com.valvaza.ui.fragment.PlaceDetailsFragment;

public class PlaceDetailsActivity extends BaseActivity {

    private static final String TAG = PlaceDetailsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.place_info);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("");
        // A transparent icon, together with the empty title, leaves the action bar blank.
        actionBar.setIcon(android.R.color.transparent);

        handleNewIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent for a running instance is handled exactly like the first one.
        handleNewIntent(intent);

    }

    private void handleNewIntent(Intent intent)
    {
        String id = null;

        if (intent != null)
        {
            if (intent.getExtras() != null && intent.getExtras().containsKey("extra_id"))
            {

                // The extra wins over the URI even when both are present.
                id = intent.getExtras().getString("extra_id");

            }
            else
            {
                // fall back to the "place" query parameter of a deep link
                Uri uri = intent.getData();
                if (uri != null)
                {
                    // Scans the parameter names and takes the first key equal to "place".
                    for (String key : uri.getQueryParameterNames())
                    {
                        if (key.equals("place"))
                        {
                            id = uri.getQueryParameter(key);
                            break;
                        }
                    }
                }
            }
        }

        // A null or empty id leaves nothing to show, so MainUI is opened and this activity
        // finishes.
        if (Strings.isNullOrEmpty(id))
        {
            startActivity(new Intent(this, MainUI.class));
            finish();
        }

        else
        {
            String tag = PlaceDetailsFragment.TAG;
            Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
            // The existing fragment is kept only if its "extra_id" argument equals the new id; for
            // example, showing id "a" and receiving "b" creates a new fragment.
            if (frag == null || !id.equals(frag.getArguments().getString("extra_id")))
            {
                frag = PlaceDetailsFragment.newInstance(id);
            }
            // Either way the fragment is put into content_frame under PlaceDetailsFragment.TAG.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, frag, tag).commit();
        }
    }
}
