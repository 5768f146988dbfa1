/*
 * Inflates overlay_places into this layout, sets up a TabHost with search and recents tabs, and
 * keeps the overlay above the top edge until it is toggled. Once inflation finishes, a one-shot
 * pre-draw listener hides the overlay by its own height and sizes the map view to match the
 * overlay, because those sizes exist only after layout. toggleCollapse then slides the overlay in
 * or out over half a second, choosing the direction from its current y.
 */
package com.valvaza.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.valvaza.R;

/**
 * Overlay with place tabs that slides in and out from the top.
 */
public class PlacesOverlayView extends LinearLayout {

    /**
     * Duration in milliseconds, used for both slide directions.
     */
    private static final long OVERLAY_PLACES_SLIDE_ANIMATION_DURATION = 500;

    private View mMap = null;

    public PlacesOverlayView(Context context) {
        this(context, null);
    }

    public PlacesOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlacesOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.overlay_places, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mMap = findViewById(R.id.map);

        setupTabs();

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the hide-and-resize run once, on the first
                // draw after layout.
                getViewTreeObserver().removeOnPreDrawListener(this);

                // Start hidden above the top edge and size the map to the overlay
                setTranslationY(-getHeight());
                mMap.setLayoutParams(new LayoutParams(getWidth(), getHeight()));

                // Returning false cancels this drawing pass, so no frame is drawn at the unhidden
                // position before the translation takes effect.
                return false;
            }
        });
    }


    private void setupTabs() {
        TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        String searchTab = getString(R.string.places_search);
        String recentsTab = getString(R.string.places_recents);
        getString(R.string.places_map);

        mTabHost.addTab(mTabHost.newTabSpec(searchTab).setIndicator(searchTab).setContent(R.id.tab1));
        mTabHost.addTab(mTabHost.newTabSpec(recentsTab).setIndicator(recentsTab).setContent(R.id.tab2));

        // Index 0 is the search tab, the first one added.
        mTabHost.setCurrentTab(0);
    }

    public void toggleCollapse() {
        // A negative y means the overlay sits at least partly above the top edge, so it slides
        // down to y 0; otherwise it slides up. With a height of 400, y -400 moves by +400 to reach
        // 0, and y 0 moves by -400 to reach -400.
        if (getY() < 0) {
            animate().yBy(0 - getY())
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(OVERLAY_PLACES_SLIDE_ANIMATION_DURATION).start();
        } else {
            animate().yBy(-(getHeight() - getY()))
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(OVERLAY_PLACES_SLIDE_ANIMATION_DURATION).start();
        }
    }

    protected String getString(int res) {
        return getContext().getString(res);
    }
}
