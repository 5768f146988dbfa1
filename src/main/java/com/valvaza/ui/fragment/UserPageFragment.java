/*
 * Shows one user's page. onCreateView finds the photo, name and places views, and setUser fills
 * them. setUser first puts a FeedFragment filtered by that user into the feed container. It then
 * asks the backend for the user and, on success, sets the photo and name and makes the places
 * entry visible and clickable. The fields are null until onCreateView has run, so setUser must
 * come after it.
 */
package com.valvaza.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvaza.R;
import com.valvaza.model.User;
import com.valvaza.services.KinveyRequestFactory;
import com.valvaza.services.ResultCallback;
import com.valvaza.ui.activity.UserPlacesActivity;
import com.valvaza.ui.view.ProfilePhotoView;

/**
 * A user's photo, name and posts, with an entry to the user's places once the user has loaded.
 */
public class UserPageFragment extends BaseFragment {
    private static final String TAG = UserPageFragment.class.getSimpleName();

    private ProfilePhotoView mPhoto;
    private TextView mName;
    private View mPlaces;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_user_page, container, false);
        mPhoto = (ProfilePhotoView) view.findViewById(R.id.profile_photo);
        mName = (TextView) view.findViewById(R.id.name);
        mPlaces = view.findViewById(R.id.user_places);
        return view;
    }

    /**
     * Calling setUser again replaces the earlier feed fragment rather than adding a second one.
     */
    public void setUser(String userId) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.user_feed, FeedFragment.newInstance(FeedFragment.FILTER_BY_USER, false, userId, false))
                .commit();

        // The lookup is asynchronous, so the feed can appear before the header is filled. A
        // failure only logs, leaving the name and the places entry as they were.
        KinveyRequestFactory.getUser(userId).withResultCallback(new ResultCallback<User>() {
            @Override
            public void onSuccess(final User user) {
                mPhoto.setUser(user);
                // A failed lookup ends in onFailure instead.
                if (user != null) {
                    mName.setText(user.getFirstName() + " " + user.getLastName());
                    mPlaces.setVisibility(View.VISIBLE);
                    mPlaces.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), UserPlacesActivity.class);
                            // The places screen receives the whole user as JSON text under its
                            // extra key, not just the id.
                            intent.putExtra(UserPlacesActivity.EXTRA_KEY_USER_PLACES_ID, user.toJson());
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e(TAG, "Failed to get user:", error);
            }
        });
    }
}
