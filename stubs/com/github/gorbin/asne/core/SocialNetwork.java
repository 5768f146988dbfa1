// Stand-in for ASNE's SocialNetwork: login always succeeds and posts are recorded instead of sent;
// listeners hear back on the main thread.
package com.github.gorbin.asne.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class SocialNetwork {
    /** Everything posted, in order: "message" plus the link bundle's keys or "photo" (a path). Read by tests. */
    public final List<Bundle> posts = new ArrayList<>();
    private final int mId;
    private boolean mConnected;

    protected SocialNetwork(int id) {
        mId = id;
    }

    public int getID() {
        return mId;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Logins report to the listener given to requestLogin. */
    public void setOnLoginCompleteListener(OnLoginCompleteListener listener) {
    }

    public void requestLogin(OnLoginCompleteListener listener) {
        mConnected = true;
        new Handler(Looper.getMainLooper()).post(() -> listener.onLoginSuccess(mId));
    }

    public void requestPostMessage(String message, OnPostingCompleteListener listener) {
        record(new Bundle(), message, listener);
    }

    public void requestPostPhoto(File photo, String message, OnPostingCompleteListener listener) {
        Bundle post = new Bundle();
        post.putString("photo", photo.getAbsolutePath());
        record(post, message, listener);
    }

    public void requestPostLink(Bundle bundle, String message, OnPostingCompleteListener listener) {
        record(new Bundle(bundle), message, listener);
    }

    protected void record(Bundle post, String message, OnPostingCompleteListener listener) {
        post.putString("message", message);
        posts.add(post);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onPostSuccessfully(mId));
        }
    }
}
