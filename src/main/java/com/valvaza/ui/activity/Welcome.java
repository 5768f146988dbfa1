/*
 * Runs the login screen. An existing Kinvey session goes straight to MainUI; otherwise the user
 * logs in through Facebook or is sent to GooglePlusLoginActivity. The Facebook path chains
 * asynchronous steps: the session opens, its token logs in the Kinvey user, a background task
 * copies profile fields to that user, a friends request feeds KinveyRequestFactory, and a final
 * retrieve calls startMainUi. startMainUi stores the user, posts a sticky event and finishes this
 * screen. A tutorial popup appears on first draw, and a dismissed-step count in preferences stops
 * it from returning.
 */
package com.valvaza.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.OnClick;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.valvaza.R;
import com.valvaza.app.Kinvey;
import com.valvaza.events.OnCurrentUserLoadedEvent;
import com.valvaza.services.KinveyRequestFactory;
import com.valvaza.services.ResultCallback;
import com.valvaza.ui.view.AbsolutePopupView;
import com.valvaza.ui.view.tutorial.TutorialItem;
import com.valvaza.ui.view.tutorial.TutorialPopupView;
import com.kinvey.android.AsyncUser;
import com.kinvey.android.Client;
import com.kinvey.android.callback.KinveyUserCallback;
import com.kinvey.java.User;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Welcome extends BaseActivity implements AbsolutePopupView.OnDismissListener {

    private static final String TAG = Welcome.class.getSimpleName();
    private static final boolean DEBUG = false;

    private ProgressDialog mProgressDialog;
    /**
     * Holds the tutorial steps still to show. showTutorial builds it once, and poll removes each
     * step as its popup is shown.
     */
    private Queue<TutorialItem> mTutorialItems;
    /**
     * Counts the tutorial steps the user has dismissed; it is loaded from and saved to preferences
     * under mTutorialKey.
     */
    private int mTutorialCount = 0;
    private String mTutorialKey;
    private View mRootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);
        mRootView = findViewById(R.id.root);
        // The tutorial starts on the first pre-draw pass, once the root view that the tutorial
        // item points at has been laid out. The listener removes itself first so the tutorial
        // starts only once.
        mRootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mRootView.getViewTreeObserver().removeOnPreDrawListener(this);
                showTutorial();
                return true;
            }
        });

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.progress_dialog_logging_in_text));
        // The user cannot dismiss the dialog; startMainUi is what closes it.
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When Kinvey.login reports an existing session, the user is fetched again and the main UI
        // opens with the fresh copy. If the fetch fails, the failure is only logged and this
        // screen stays.
        if (Kinvey.login(getApplication())) {
            final Client client = Kinvey.client();
            Log.d(TAG, "Logged in as " + client.user().getId());
            client.user().retrieve(new KinveyUserCallback() {
                @Override
                public void onSuccess(User user) {
                    startMainUi(user);
                    Log.d(TAG, "User data updated");
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.d(TAG, "Failed to update user data: ", error);
                }
            });
        } else {
            Log.d(TAG, "No user logged in");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's login UI returns here. Passing the result to the active Session completes
        // openActiveSession and triggers its status callback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    private void startMainUi(User user) {
        // The Kinvey user is wrapped in the app's own User model before it is stored. Posting the
        // event as sticky lets subscribers that register later still receive it.
        Kinvey.setCurrentUser(new com.valvaza.model.User(user));
        EventBus.getDefault().postSticky(new OnCurrentUserLoadedEvent(Kinvey.getCurrentUser()));
        cancelDialog();
        Intent intent = new Intent(this, MainUI.class);
        startActivity(intent);
        // Finishing removes the login screen, so Back from MainUI does not return here.
        finish();
    }

    @OnClick(R.id.google_login)
    public void googleLogin() {
        startActivity(new Intent(this, GooglePlusLoginActivity.class));
    }

    @OnClick(R.id.facebook_login)
    public void facebookLogin() {
        showDialog();
        try {
            ArrayList<String> fbScope = new ArrayList<String>();
            // The requested permissions are the public profile, email and the friend list; email
            // and friends are read later by FetchFacebookDataAsyncTask and the friends request.
            fbScope.addAll(Arrays.asList("public_profile", "email", "user_friends"));
            // Passing true lets the Facebook login UI appear. The callback can fire on each
            // session state change, and only an opened state moves on to the Kinvey login.
            Session.openActiveSession(this, true, fbScope, new Session.StatusCallback() {
                // callback when session changes state
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (exception == null) {
                        if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
                            showToast(R.string.login_facebook_error, true);
                        } else if (state.isOpened()) {
                            loginFacebookKinveyUser(session.getAccessToken());
                        }
                    } else {
                        showToast(R.string.login_facebook_error, true);
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Failed to login to Facebook", e);
        }

    }

    /**
     * Returns a single centered step pointing at the root view. Subclasses can override it to
     * supply more steps, and the stored count is compared against the size of this queue.
     */
    protected Queue<TutorialItem> getTutorial() {
        Queue<TutorialItem> tutorial = new LinkedList<TutorialItem>();
        tutorial.add(new TutorialItem(
                R.string.tutorial_login,
                AbsolutePopupView.PopupDirection.CENTER,
                mRootView,
                true
        ));
        return tutorial;
    }

    protected void showTutorial() {
        if (mTutorialItems == null) {
            mTutorialItems = getTutorial();
            if (mTutorialItems != null) {
                mTutorialKey = getString(R.string.pref_key_tutorial_login);
                if (!Strings.isNullOrEmpty(mTutorialKey)) {
                    // Example: with one step, a stored count of 0 shows it, while a count of 1
                    // equals the queue size and returns early. Steps already seen are polled off,
                    // so the tutorial resumes at the first unseen step.
                    mTutorialCount = PreferenceManager.getDefaultSharedPreferences(this)
                            .getInt(mTutorialKey, 0);
                    if (mTutorialCount >= mTutorialItems.size()) {
                        return;
                    } else {
                        for (int i = 0; i < mTutorialCount; i++) {
                            mTutorialItems.poll();
                        }
                    }
                }
                // Only the first remaining step is shown here; each later step is shown from
                // onDismiss.
                if (!mTutorialItems.isEmpty()) {
                    TutorialItem ti = mTutorialItems.poll();
                    TutorialPopupView tpv = new TutorialPopupView(this, ti);
                    tpv.setOnDismissListener(this);
                    tpv.show();
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        // Each dismissal counts one step and shows the next queued step, if any. The running count
        // is saved so that a finished tutorial does not appear on later launches.
        mTutorialCount++;
        if (!mTutorialItems.isEmpty()) {
            TutorialItem ti = mTutorialItems.poll();
            TutorialPopupView tpv = new TutorialPopupView(this, ti);
            tpv.setOnDismissListener(this);
            tpv.show();
        }
        if (!Strings.isNullOrEmpty(mTutorialKey)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putInt(mTutorialKey, mTutorialCount).apply();
        }
    }

    private void showDialog() {
        // These guards make show and dismiss idempotent, so repeated clicks or callbacks neither
        // stack dialogs nor dismiss one that is not showing.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void cancelDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void loginFacebookKinveyUser(String accessToken) {
        Kinvey.client().user().loginFacebook(accessToken, new KinveyUserCallback() {

            // A failure whose message contains this text shows no toast. Any other failure,
            // including one with a null or empty message, shows the login error.
            private static final String USER_ALREADY_LOGGED_IN = "user is already logged in";

            @Override
            public void onSuccess(User u) {
                saveFacebookUserInfo();
            }

            @Override
            public void onFailure(Throwable e) {
                if (Strings.isNullOrEmpty(e.getMessage())
                        || !e.getMessage().contains(USER_ALREADY_LOGGED_IN))
                    showToast(R.string.login_error_pw, true);

            }
        });
    }

    private void saveFacebookUserInfo() {
        // Make api query for current user
        new FetchFacebookDataAsyncTask().execute();
    }

    private class FetchFacebookDataAsyncTask extends AsyncTask<Void, Void, AsyncUser> {

        @Override
        protected AsyncUser doInBackground(Void... params) {
            AsyncUser kinveyUser = null;
            // This runs off the main thread, so the blocking executeAndWait is allowed. If the
            // request yields no graph user, the update is skipped and null is returned.
            Request request = Request.newMeRequest(Session.getActiveSession(), null);
            Response response = request.executeAndWait();
            GraphUser fbUser = response.getGraphObjectAs(GraphUser.class);
            if (fbUser != null) {
                kinveyUser = Kinvey.client().user();
                kinveyUser.put("first_name",fbUser.getFirstName());
                kinveyUser.put("last_name",fbUser.getLastName());
                // Email is copied only when the response includes that property.
                if (fbUser.getProperty("email") != null)
                    kinveyUser.put("email", fbUser.getProperty("email").toString());
                kinveyUser.put("facebook_id", fbUser.getId());

                try {
                    // updateBlocking saves the copied fields to the backend synchronously; on an
                    // I/O error the task returns null.
                    kinveyUser.updateBlocking().execute();
                    Log.d(TAG, "Saved Facebook data!");
                } catch (IOException e) {
                    Log.e(TAG, "Failed to save data from Facebook", e);
                    return null;
                }
            }
            return kinveyUser;
        }

        @Override
        protected void onPostExecute(AsyncUser kinveyUser) {
            // If the friends lookup succeeds, the user is re-fetched, the last-update time is
            // stored, and the main UI opens. If it or the re-fetch fails or throws, the main UI
            // opens with a null user.
            Request request = Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
                @Override
                public void onCompleted(List<GraphUser> users, Response response) {
                    try {
                        // Collects the friends' Facebook ids; for example, three friends give a
                        // three-element userIds array sent in a single lookup.
                        int size = users.size();
                        String[] userIds = new String[size];
                        for (int i = 0; i < size; i++) {
                            userIds[i] = users.get(i).getId();
                        }


                        // On success, the current Kinvey user is retrieved again, so startMainUi
                        // receives the copy that carries the fields saved in doInBackground.
                        KinveyRequestFactory.getUsersByFacebookIds(userIds).withResultCallback(new ResultCallback<com.valvaza.model.User[]>() {
                            @Override
                            public void onSuccess(com.valvaza.model.User[] result) {
                                Kinvey.client().user().retrieve(new KinveyUserCallback() {
                                    @Override
                                    public void onSuccess(User user) {
                                        PreferenceManager.getDefaultSharedPreferences(Welcome.this).edit()
                                                .putLong(getString(R.string.pref_key_last_user_update), System.currentTimeMillis()).apply();
                                        startMainUi(user);
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {
                                        startMainUi(null);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                startMainUi(null);
                            }
                        } );


                    } catch (Throwable t) {
                        Log.e(TAG, "Failed to get users", t);
                        startMainUi(null);
                    }

                }
            });

            // The request asks only for each friend's id, up to 5000 entries in one response,
            // which is all the id lookup needs.
            Bundle params = new Bundle();
            params.putString("fields", "id");
            params.putString("limit", "5000");
            request.setParameters(params);
            // Called from onPostExecute on the main thread, so the request runs in the background
            // and its onCompleted callback comes back to this thread, where startMainUi can start
            // an activity.
            request.executeAsync();

        }
    }

}
