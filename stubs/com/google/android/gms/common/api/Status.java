// Stand-in for Play Services' Status of a finished call.
package com.google.android.gms.common.api;

public final class Status {
    public static final Status SUCCESS = new Status(CommonStatusCodes.SUCCESS);

    private final int mStatusCode;

    private Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
