/*
 * Builds the settings screen from the current user held by Kinvey: the profile photo, the full
 * name, and a row that opens the privacy policy activity.
 */
package com.valvaza.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvaza.R;
import com.valvaza.app.Kinvey;
import com.valvaza.model.User;
import com.valvaza.ui.activity.Privacy;
import com.valvaza.ui.view.ProfilePhotoView;

/**
 * The Settings page: the signed-in user and the privacy policy.
 */
public class ProfileFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_profile, container, false);
        // After a restart this is rebuilt from the client's stored user. When nobody is signed in
        // it is null, and the next lines dereference it, so this screen needs a signed-in user.
        User user = Kinvey.getCurrentUser();
        ((ProfilePhotoView) view.findViewById(R.id.profile_photo)).setUser(user);
        ((TextView) view.findViewById(R.id.name)).setText(user.getFirstName() + " " + user.getLastName());
        view.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Privacy.class));
            }
        });
        return view;
    }
}
