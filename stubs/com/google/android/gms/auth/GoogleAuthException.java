// Stand-in for Play Services' GoogleAuthException (a checked exception, not an IOException).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
