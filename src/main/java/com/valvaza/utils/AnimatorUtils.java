package com.valvaza.utils;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.valvaza.ui.animator.AnimatorEndListener;

public class AnimatorUtils {
    private AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator
            = new AccelerateDecelerateInterpolator();

    private static AnimatorUtils sAnimatorUtils;

    /**
     * Lazily created on first use. The single instance only exists so that every caller shares one
     * interpolator.
     */
    private static AnimatorUtils getInstance() {
        if (sAnimatorUtils == null) {
            sAnimatorUtils = new AnimatorUtils();
        }
        return sAnimatorUtils;
    }

    private AnimatorUtils() {
        // Singleton
    }

    public static float interpolateAccelDecel(float ratio) {
        return getInstance().mAccelerateDecelerateInterpolator.getInterpolation(ratio);
    }

    /**
     * Cross fades between two views
     * @param in view to fade in
     * @param out view to fade out
     * @param outGone true to set the out view to GONE, otherwise it is set to INVISIBLE
     */
    public static void crossFadeViews(View in, final View out, final boolean outGone) {
        // Alpha is set to 0 before the view becomes visible, so the incoming view does not flash
        // at full opacity.
        in.setAlpha(0.0f);
        in.setVisibility(View.VISIBLE);

        // Clears any end listener left on this view's animator by an earlier crossfade. Otherwise
        // that listener would hide this view when its fade-in ends.
        in.animate().alpha(1.0f).setListener(null).start();
        out.animate().alpha(0.0f).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                out.setVisibility(outGone ? View.GONE : View.INVISIBLE);
            }
        }).start();
    }
}
