package com.valvaza.app;

import android.app.Application;
import android.content.Context;

import com.kinvey.android.Client;
import com.valvaza.model.User;

/**
 * Holds the one backend client and the signed-in user of this process.
 */
public class Kinvey {
    private static Client sClient;
    private static User sCurrentUser;

    private Kinvey() { }

    /**
     * Creates the client for this process, forgetting any earlier one and its current user.
     */
    public static synchronized void initialize(Context context) {
        sClient = new Client(context.getApplicationContext());
        sCurrentUser = null;
    }

    public static synchronized Client client() {
        if (sClient == null) {
            initialize(ValvaZaApp.getInstance());
        }
        return sClient;
    }

    /**
     * True when a signed-in user is stored on the device.
     */
    public static synchronized boolean login(Application app) {
        if (sClient == null) {
            initialize(app);
        }
        return sClient.user().isUserLoggedIn();
    }

    /**
     * Without a user set in this process (e.g. after a restart), the client's signed-in user is
     * used; null when nobody is signed in.
     */
    public static synchronized User getCurrentUser() {
        if (sCurrentUser == null && client().user().isUserLoggedIn()) {
            sCurrentUser = new User(client().user());
        }
        return sCurrentUser;
    }

    public static synchronized void setCurrentUser(User user) {
        sCurrentUser = user;
    }
}
