// Stand-in for Play Services' map Marker: what GoogleMap.addMarker was given (fields read by tests).
package com.google.android.gms.maps.model;

public class Marker {
    public final LatLng position;
    public final String title;
    public final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.mPosition;
        title = options.mTitle;
        icon = options.mIcon;
    }
}
