/*
 * Both touch entry points use the same pattern: they call the parent inside a try and log an
 * IllegalArgumentException rather than letting it propagate.
 */
package com.valvaza.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import uk.co.androidalliance.edgeeffectoverride.EdgeEffectViewPager;

/**
 * This class is used to wrap EdgeEffectViewPager with Exception capturing.
 */
public class ResilientViewPager extends EdgeEffectViewPager {

    private static final String TAG = ResilientViewPager.class.getSimpleName();

	public ResilientViewPager(Context context) {
		super(context);
	}

	public ResilientViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stays false when the parent throws, so the event is reported as not handled and the
        // pager does not claim the gesture.
        boolean result = false;
        try {
            result =  super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "onTouchEvent:", ex);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Likewise false on failure, so the touch is not taken away from child views.
        boolean result = false;
        try {
            result =  super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "onInterceptTouchEvent:", ex);
        }
        return result;
    }
}
