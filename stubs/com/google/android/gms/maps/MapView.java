// Stand-in for Play Services' MapView: a plain placeholder view holding one GoogleMap; the
// lifecycle calls forward nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE5E3DF);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** Leaves the (empty) map state under "map_state", where PlaceDetailsFragment looks for it. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle("map_state", new Bundle());
    }
}
