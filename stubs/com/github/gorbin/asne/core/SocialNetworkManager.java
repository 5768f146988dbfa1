// Stand-in for ASNE's SocialNetworkManager: a headless fragment holding the networks; once created it
// reports them all initialized on the main thread.
package com.github.gorbin.asne.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SocialNetworkManager extends Fragment {
    private final Map<Integer, SocialNetwork> mNetworks = new LinkedHashMap<>();
    private OnInitializationCompleteListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onSocialNetworkManagerInitialized();
            }
        });
    }

    public void addSocialNetwork(SocialNetwork network) {
        mNetworks.put(network.getID(), network);
    }

    public SocialNetwork getSocialNetwork(int id) {
        return mNetworks.get(id);
    }

    public Collection<SocialNetwork> getInitializedSocialNetworks() {
        return mNetworks.values();
    }

    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        mListener = listener;
    }

    public interface OnInitializationCompleteListener {
        void onSocialNetworkManagerInitialized();
    }
}
