// Stand-in for ASNE's Google+ network (see SocialNetwork).
package com.github.gorbin.asne.googleplus;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class GooglePlusSocialNetwork extends SocialNetwork {
    public static final int ID = 3;

    public GooglePlusSocialNetwork(Fragment fragment) {
        super(ID);
    }

    /** Records the share ("message", "link") as if the dialog were confirmed; no listener hears of it. */
    public void requestPostDialog(Bundle bundle) {
        record(new Bundle(bundle), bundle.getString("message"), null);
    }
}
