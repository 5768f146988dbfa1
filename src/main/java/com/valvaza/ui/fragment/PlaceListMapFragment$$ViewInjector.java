/*
 * Looks up the views with ids pager and map in source and assigns them to the fragment's
 * mViewPager and mMapView; reset sets both fields back to null.
 */
package com.valvaza.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapView;
import com.valvaza.R;

public class PlaceListMapFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.valvaza.ui.fragment.PlaceListMapFragment target, Object source) {
        View view;
        // findRequiredView fails with this field description when the id is absent, so the layout
        // must contain both views.
        view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
        target.mViewPager = (ViewPager) view;
        view = finder.findRequiredView(source, R.id.map, "field 'mMapView'");
        target.mMapView = (MapView) view;
    }

    public static void reset(com.valvaza.ui.fragment.PlaceListMapFragment target) {
        target.mViewPager = null;
        target.mMapView = null;
    }
}
