/*
 * Shows a single feed item in a FeedItemFragment. It takes the item id and an intent-to-comment
 * flag from intent extras, both when the activity is created and whenever a new intent is
 * delivered.
 */
package com.valvaza.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valvaza.R;
import com.valvaza.ui.fragment.FeedItemFragment;

public class FeedItemActivity extends BaseActivity {

    public static final String EXTRA_FEED_ITEM_ID = "extra_feed_item_id";
    public static final String EXTRA_INTEND_TO_COMMENT = "extra_intend_to_comment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame_layout);

        // The extras must be present, because getExtras returns null for an intent without any.
        Bundle extras = getIntent().getExtras();
        boolean comment = extras.getBoolean(EXTRA_INTEND_TO_COMMENT, false);

        // The fragment is added only when the frame is empty. After recreation the framework
        // restores the existing fragment, and replacing it would discard that fragment's state.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame,
                            FeedItemFragment.newInstance(
                                    extras.getString(EXTRA_FEED_ITEM_ID), comment)).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        boolean comment = extras.getBoolean(EXTRA_INTEND_TO_COMMENT, false);
        // A new intent always replaces the current fragment, so the screen switches to the item
        // named in the new extras.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame,
                        FeedItemFragment.newInstance(
                                extras.getString(EXTRA_FEED_ITEM_ID), comment)).commit();
    }
}
