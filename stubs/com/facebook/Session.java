// Stand-in for the Facebook SDK 3 Session: login succeeds when a Facebook person is configured
// (system property stubs.facebook.person names its JSON file); the token is cached in the app's
// preferences ("stubs.facebook", key "token") so later runs can reopen it.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class Session {
    private static Session sActiveSession;

    private final SessionState mState;
    private final String mAccessToken;

    private Session(SessionState state, String accessToken) {
        mState = state;
        mAccessToken = accessToken;
    }

    /**
     * The Facebook person ({"id","first_name","last_name","email","friends":[ids]}), or null when
     * none is configured.
     */
    static JSONObject person() {
        String path = System.getProperty("stubs.facebook.person");
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unreadable " + path, e);
        }
    }

    private static SharedPreferences cache(Context context) {
        return context.getSharedPreferences("stubs.facebook", Context.MODE_PRIVATE);
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /** Opens at once (no login screen) and reports the new state on the main thread. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
                                            StatusCallback callback) {
        JSONObject person = person();
        Session session = person == null ? new Session(SessionState.CLOSED_LOGIN_FAILED, null)
                : new Session(SessionState.OPENED, "facebook-token-" + person.optString("id"));
        sActiveSession = session;
        if (person != null) {
            cache(activity).edit().putString("token", session.mAccessToken).apply();
        }
        Exception error = person == null ? new Exception("No Facebook account") : null;
        new Handler(Looper.getMainLooper()).post(() -> callback.call(session, session.mState, error));
        return session;
    }

    /** @return an opened session from the cached token, or null when nothing is cached */
    public static Session openActiveSessionFromCache(Context context) {
        String token = cache(context).getString("token", null);
        if (token == null) {
            return null;
        }
        sActiveSession = new Session(SessionState.OPENED, token);
        return sActiveSession;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
