// Stand-in for Crashlytics: non-fatal reports go to the log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal", throwable);
    }
}
