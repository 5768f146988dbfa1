// Stand-in for ASNE's Twitter network (see SocialNetwork).
package com.github.gorbin.asne.twitter;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class TwitterSocialNetwork extends SocialNetwork {
    public static final int ID = 1;

    /**
     * Fragment, keys and callback URL are ignored, unlike ASNE, which needs them for login.
     */
    public TwitterSocialNetwork(Fragment fragment, String consumerKey, String consumerSecret, String callbackUrl) {
        super(ID);
    }
}
