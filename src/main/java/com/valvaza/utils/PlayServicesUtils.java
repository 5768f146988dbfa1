package com.valvaza.utils;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils {

    private PlayServicesUtils() {
        // Util class
    }

    /**
     * True when Google Play services are available on the device.
     */
    public static boolean checkGooglePlaySevices(Activity activity) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }
}
