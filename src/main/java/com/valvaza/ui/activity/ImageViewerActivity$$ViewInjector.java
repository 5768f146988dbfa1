/*
 * Binds the three optional views of ImageViewerActivity by id through a ButterKnife finder, and
 * reset sets them back to null. findOptionalView lets a layout that lacks one of these ids leave
 * that field null instead of failing the bind.
 */
package com.valvaza.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.valvaza.R;

public class ImageViewerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.valvaza.ui.activity.ImageViewerActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.anim_image_view);
    target.mSingleImage = (ImageView) view;
    view = finder.findOptionalView(source, R.id.multipleImages);
    target.mMultipleImages = (GridView) view;
    view = finder.findOptionalView(source, R.id.imagePager);
    target.mImagePager = (ViewPager) view;
  }

  public static void reset(com.valvaza.ui.activity.ImageViewerActivity target) {
    target.mSingleImage = null;
    target.mMultipleImages = null;
    target.mImagePager = null;
  }
}
