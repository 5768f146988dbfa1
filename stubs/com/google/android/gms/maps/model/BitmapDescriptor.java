// Stand-in for Play Services' map BitmapDescriptor: remembers the drawable it came from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    /** The drawable resource id; read by tests. */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
