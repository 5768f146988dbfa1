// Stand-in for ASNE's LinkedIn network (see SocialNetwork).
package com.github.gorbin.asne.linkedin;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class LinkedInSocialNetwork extends SocialNetwork {
    public static final int ID = 2;

    /**
     * Fragment, keys, callback URL and permissions are ignored, unlike ASNE, which needs them for
     * login.
     */
    public LinkedInSocialNetwork(Fragment fragment, String consumerKey, String consumerSecret, String callbackUrl, String permissions) {
        super(ID);
    }
}
