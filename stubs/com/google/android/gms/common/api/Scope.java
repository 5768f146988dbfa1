// Stand-in for Play Services' OAuth Scope passed to GoogleApiClient.Builder.addScope.
package com.google.android.gms.common.api;

public final class Scope {
}
