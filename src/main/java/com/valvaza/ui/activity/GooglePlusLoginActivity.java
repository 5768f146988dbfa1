/*
 * Runs the Google+ sign-in and hands the result to Kinvey. onStart shows a spinner and connects
 * the inherited mGoogleApiClient. A connection failure that has a resolution launches that
 * resolution once, and the client reconnects when it returns RESULT_OK. Once connected,
 * onConnected fetches an OAuth token off the main thread, loginGoogleKinveyUser signs the Kinvey
 * user in with it, and FetchGoogleDataAsyncTask copies the Google+ profile onto that user and
 * looks up Kinvey users for the visible Google+ people. Each path ends in finish(), and onStop
 * then dismisses the spinner and disconnects the client.
 */
package com.valvaza.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.valvaza.R;
import com.valvaza.app.Kinvey;
import com.valvaza.services.KinveyRequestFactory;
import com.kinvey.android.AsyncUser;
import com.kinvey.android.callback.KinveyUserCallback;
import com.kinvey.java.User;

import java.io.IOException;

/**
 * An activity which handles the google plus log in.
 *
 */
public class GooglePlusLoginActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = GooglePlusLoginActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Request code passed to startResolutionForResult; onActivityResult acts only on results that
     * carry it.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    /**
     * Bundle key under which mIsResolvingIssue survives recreation of the activity.
     */
    private static final String IS_RESOLVING_ISSUE = "isResolvingIssue";

    private ProgressDialog mProgressDialog;
    /**
     * True while a resolution started by onConnectionFailed is open; restored in onCreate so a
     * recreated activity does not launch a second resolution for the same failure.
     */
    private boolean mIsResolvingIssue = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.progress_dialog_logging_in_text));
        // Not cancelable, so the user cannot dismiss the spinner; it goes away only in onStop.
        mProgressDialog.setCancelable(false);

        if (savedInstanceState != null) {
            mIsResolvingIssue = savedInstanceState.getBoolean(IS_RESOLVING_ISSUE);
        }
    }

    /**
     * Get the google api builder with the addition of the {@link com.google.android.gms.plus.Plus#SCOPE_PLUS_LOGIN}.
     *
     * @return the google api client builder
     */
    @Override
    protected GoogleApiClient.Builder getGoogleApiBuilder() {
        return super.getGoogleApiBuilder()
                .addScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_LOGIN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_RESOLVING_ISSUE, mIsResolvingIssue);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mProgressDialog.show();
        // Connecting after the spinner is shown starts the whole chain, since the client answers
        // with either onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mProgressDialog.dismiss();
        // Guarded so disconnect runs only on a connected client; stopping while a connect is still
        // pending leaves the client untouched here.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only one resolution is started at a time. Failures arriving while a resolution is
        // already open get no handling here; failures without a resolution close the login.
        if (!connectionResult.hasResolution()) {
            showToast(R.string.log_in_error_generic);
            finish();
        } else if (!mIsResolvingIssue) {
            mIsResolvingIssue = true;
            try {
                connectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the flag is cleared and a fresh connect
                // is tried, which can report a new failure back to this method.
                mIsResolvingIssue = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            // Cleared for any result code, so a later failure may start a new resolution.
            mIsResolvingIssue = false;

            if (resultCode == Activity.RESULT_OK) {
                // Reconnect after the user resolved the issue, unless a connect attempt is already
                // in flight.
                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
            } else {
                Log.d(TAG, "result code: " + resultCode);
                // A cancelled or failed resolution ends the login without a toast.
                finish();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The account name is used for the token request below and is later saved as the Kinvey
        // user's e-mail.
        String accountName = com.google.android.gms.plus.Plus.AccountApi.getAccountName(mGoogleApiClient);
        Log.d(TAG, accountName + " is connected");

        // Get auth token and login Kinvey user
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                try {
                    // getToken is a blocking call, so it runs in doInBackground; an IOException or
                    // GoogleAuthException leaves the token null.
                    token = GoogleAuthUtil.getToken(
                            GooglePlusLoginActivity.this,
                            accountName,
                            "oauth2:https://www.googleapis.com/auth/plus.login"
                    );
                } catch (IOException | GoogleAuthException e) {
                    Log.d(TAG, "Failed to get Google auth token", e);
                }
                return token;
            }

            @Override
            protected void onPostExecute(String authToken) {
                // Without a token a toast is shown and the activity finishes.
                if (authToken != null) {
                    // Kinvey Google login
                    loginGoogleKinveyUser(authToken);
                } else {
                    showToast("Failed to get token");
                    finish();
                }
            }
        }.execute();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended: " + i);
        // Reconnects at once; the argument is the suspension cause and is only logged.
        mGoogleApiClient.connect();
    }

    /**
     * On success, saveGooglePlusUserInfo takes over, and its task finishes the activity when it
     * completes.
     */
    private void loginGoogleKinveyUser(String authToken) {
        Kinvey.client().user().loginGoogle(authToken, new KinveyUserCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToast("failed Kinvey google login", true);
                finish();
            }

            @Override
            public void onSuccess(User user) {
                Log.d(TAG, "successfully logged in with google");
                saveGooglePlusUserInfo();
            }
        });
    }

    private void saveGooglePlusUserInfo() {
        new FetchGoogleDataAsyncTask().execute();
    }

    /**
     * Runs two blocking steps in order on a background thread: saving profile fields to the Kinvey
     * user, then resolving the visible Google+ people to Kinvey users. Whatever the outcome,
     * onPostExecute finishes the activity.
     */
    private class FetchGoogleDataAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Person user = com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

            // Update Kinvey user information
            AsyncUser kinveyUser = Kinvey.client().user();
            kinveyUser.put("first_name", user.getName().getGivenName());
            kinveyUser.put("last_name", user.getName().getFamilyName());
            kinveyUser.put("email", com.google.android.gms.plus.Plus.AccountApi.getAccountName(mGoogleApiClient));
            kinveyUser.put("google_plus_id", user.getId());
            // If the profile update fails, the task returns early, so friends are not looked up
            // and the update timestamp is not written.
            try {
                kinveyUser.updateBlocking().execute();
            } catch (IOException e) {
                Log.e(TAG, "Failed to save data from Google+", e);
                return null;
            }

            // Fetch the Kinvey users matching the visible Google+ people
            com.google.android.gms.plus.People.LoadPeopleResult result =
                    com.google.android.gms.plus.Plus.PeopleApi.loadVisible(mGoogleApiClient, null).await();
            // Only a SUCCESS status is used; any other status is logged, and the task still ends
            // normally.
            if (result.getStatus().getStatusCode() == com.google.android.gms.common.api.Status.SUCCESS.getStatusCode()) {
                PersonBuffer personBuffer = result.getPersonBuffer();
                // The buffer holds data that must be released, so finally closes it on every path
                // after a SUCCESS status.
                try {
                    int count = personBuffer.getCount();
                    // One Google+ id per visible person; for example, three people give a
                    // three-element array sent in a single request.
                    String[] googleIds = new String[count];
                    for (int i = 0; i < count; i++) {
                        googleIds[i] = personBuffer.get(i).getId();
                    }
                    // await blocks until the lookup ends; the timestamp below is written only when
                    // it returns without throwing, because any Throwable jumps to the catch.
                    KinveyRequestFactory.getUsersByGoogleIds(googleIds).await();
                    // update the last time we updated user data
                    PreferenceManager.getDefaultSharedPreferences(GooglePlusLoginActivity.this)
                            .edit()
                            .putLong(getString(R.string.pref_key_last_user_update), System.currentTimeMillis())
                            .apply();
                } catch (Throwable throwable) {
                    Log.e(TAG, "Failed to get users", throwable);
                } finally {
                    personBuffer.close();
                }
            } else {
                Log.e(TAG, "Error requesting visible circles: " + result.getStatus());
            }

            Log.d(TAG, "Saved Google+ data!");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finish();
        }
    }

}
