/*
 * Binds ImageViewPager's pager and page counter fields to views found by id, and reset sets both
 * back to null.
 */
package com.valvaza.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valvaza.R;

public class ImageViewPager$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, com.valvaza.ui.view.ImageViewPager target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.image_pager, "field 'mImagePager'");
        target.mImagePager = (ViewPager) view;
        view = finder.findRequiredView(source, R.id.page_counter, "field 'mPageCounterTextView'");
        target.mPageCounterTextView = (TextView) view;
    }

    public static void reset(com.valvaza.ui.view.ImageViewPager target) {
        target.mImagePager = null;
        target.mPageCounterTextView = null;
    }
}
