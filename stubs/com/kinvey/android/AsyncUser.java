// Stand-in for Kinvey's Android user (not served by any registry): the signed-in user's fields,
// social sign-in and user queries on the local backend.
package com.kinvey.android;

import com.google.api.client.json.GenericJson;
import com.kinvey.android.callback.KinveyUserCallback;
import com.kinvey.java.Query;
import com.kinvey.java.User;
import com.kinvey.java.core.BlockingRequest;

import java.io.IOException;

public class AsyncUser extends User {
    private final transient Backend mBackend;

    AsyncUser(Backend backend) {
        mBackend = backend;
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load() throws IOException {
        clear();
        GenericJson user = mBackend.activeUser();
        if (user != null) {
            putAll(user);
        }
    }

    /** True when a sign-in was stored, also by an earlier run of the app. */
    public boolean isUserLoggedIn() {
        return getId() != null;
    }

    public void loginGoogle(String accessToken, KinveyUserCallback callback) {
        login("google", accessToken, callback);
    }

    public void loginFacebook(String accessToken, KinveyUserCallback callback) {
        login("facebook", accessToken, callback);
    }

    private void login(String provider, String accessToken, KinveyUserCallback callback) {
        Client.async(callback, () -> {
            mBackend.login(provider, accessToken);
            load();
            return this;
        });
    }

    public void retrieve(KinveyUserCallback callback) {
        Client.async(callback, () -> {
            load();
            if (getId() == null) {
                throw new IOException("No user is logged in");
            }
            return this;
        });
    }

    public BlockingRequest<User[]> retrieveBlocking(Query query) {
        return new AsyncAppData<>(mBackend, Backend.USERS, User.class).getBlocking(query);
    }

    /** Saves the fields put on this user. */
    public BlockingRequest<User> updateBlocking() {
        return () -> {
            mBackend.save(Backend.USERS, this);
            load();
            return this;
        };
    }
}
