/*
 * Hosts a single PostFragment, seeding it with an optional place id and any images shared into the
 * app through send intents. onCreate reads the place id from the "extra_id" extra and the image
 * URIs from EXTRA_STREAM, then adds the fragment only when the container is empty, so a recreated
 * activity keeps the fragment the FragmentManager restored. onActivityResult passes results whose
 * request codes are not in PostFragment.POST_REQUEST_CODES to the fragment tagged
 * "SOCIAL_NETWORK_TAG".
 */
package com.valvaza.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.valvaza.R;
import com.valvaza.ui.fragment.PostFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class PostActivity extends BaseActivity {

    private static final String TAG = PostActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_layout);
        Intent intent = getIntent();
        String placeId = null;
        ArrayList<Uri> imageUris = null;
        if (intent != null) {
            if (intent.hasExtra("extra_id")) {
                placeId = intent.getStringExtra("extra_id");
            }

            // A single shared image (ACTION_SEND) becomes a one-element list; if the stream extra
            // is null the list stays null and the fragment gets no images.
            if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_STREAM)) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    imageUris = new ArrayList<Uri>();
                    imageUris.add(imageUri);
                }
            }


            // An intent carries only one action, so when this branch runs the list from the
            // single-image branch is still null and the received list is used as it is.
            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_STREAM)) {
                ArrayList<Uri> imageUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null) {
                    imageUris.addAll(imageUri);
                } else {
                    imageUris = imageUri;
                }
            }
        }

        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Without this check, every recreation would replace the restored fragment with a new one
        // and drop its state.
        if(frag == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, PostFragment.newInstance(placeId, imageUris, false))
                    .commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes listed in PostFragment.POST_REQUEST_CODES are not forwarded here; any other result
        // goes to the fragment with the "SOCIAL_NETWORK_TAG" tag, if one is attached.
        if (!Arrays.asList(PostFragment.POST_REQUEST_CODES).contains(requestCode)) {
            // Any exception from the forwarded handler is logged rather than rethrown, so a
            // failing fragment does not crash the activity.
            try {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("SOCIAL_NETWORK_TAG");
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                Log.e(TAG, "OnActivityResultError", e);
            }
        }
    }

}
