/*
 * Shows a user's profile photo in a circular image loaded with Glide, and falls back to a
 * placeholder drawable. A user can be set directly or by id. The id form asks KinveyRequestFactory
 * for the user with this view as the callback, and both callbacks post an OnUserFetchedEvent
 * tagged with this view's UUID. The view subscribes to EventBus only while it is attached to a
 * window, and onEventMainThread applies the event, so replies that are posted while the view is
 * detached are not applied.
 */
package com.valvaza.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.valvaza.R;
import com.valvaza.events.OnUserFetchedEvent;
import com.valvaza.model.User;
import com.valvaza.services.KinveyRequestFactory;
import com.valvaza.services.ResultCallback;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.UUID;

public class ProfilePhotoView extends CircleImageView implements ResultCallback<User> {

    private static final String TAG = ProfilePhotoView.class.getSimpleName();

    /**
     * Keeps the view from registering twice if onAttachedToWindow runs again without a detach in
     * between.
     */
    private boolean registered = false;
    private int mPlaceholder = R.drawable.ic_profile;
    private User mUser;
    private String mRequestedUserId;

    /**
     * Random id for this instance. Every registered view receives each OnUserFetchedEvent, and
     * only the view whose id matches acts on it.
     */
    private String mViewUuid = UUID.randomUUID().toString();

    public ProfilePhotoView(Context context) {
        this(context, null);
    }

    public ProfilePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfilePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            EventBus.getDefault().register(this);
            registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        registered = false;
    }

    public void setUser(User user) {
        /*
         * We check that we ARE NOT showing the same user.
         */
        if (null == user || null == mUser || !mUser.getUsername().equals(user.getUsername())) {
            mUser = user;
            loadPhoto();
        }
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(String userId) {
        // Only the reply for the user asked for last is shown.
        mRequestedUserId = userId;
        /*
         * We check that we ARE NOT showing the same user.
         */
        if (null == mUser || !mUser.getId().equals(userId)) {
            // Runs only when the user shown has a different id; the reply comes back through
            // onSuccess or onFailure.
            KinveyRequestFactory.getUser(userId).withResultCallback(this);
        }
    }

    private void loadPhoto() {
        if (null == mUser || null == mUser.getImageUrl()) {
            Glide.with(getContext()).load(mPlaceholder).dontAnimate().into(ProfilePhotoView.this);
        } else {
            String url = mUser.getImageUrl();
            if (null != url) {
                Glide.with(getContext()).load(url).dontAnimate().placeholder(mPlaceholder).into(ProfilePhotoView.this);
            }
        }
    }

    public void onEventMainThread(OnUserFetchedEvent event) {
        // A null user comes from onFailure and passes this check, which resets the view to the
        // placeholder; a late reply for an earlier id is ignored.
        if (mViewUuid.equals(event.requesterId)
                && (null == event.user || event.user.getId().equals(mRequestedUserId))) {
            setUser(event.user);
        }
    }

    @Override
    public void onSuccess(User result) {
        // Posting instead of calling setUser directly moves the update onto the main thread,
        // through onEventMainThread.
        EventBus.getDefault().post(new OnUserFetchedEvent(result, mViewUuid));
    }

    @Override
    public void onFailure(Throwable error) {
        Log.e(TAG, "Failed to get user:", error);
        EventBus.getDefault().post(new OnUserFetchedEvent(null, mViewUuid));
    }
}
