/*
 * Backs a ViewPager with one PhotoView per URL. Each page is built when the pager asks for it,
 * added to the container at full size, and removed when the pager drops it. The page view itself
 * is the key object, which is why isViewFromObject compares by identity.
 */
package com.valvaza.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.valvaza.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * One full-screen, zoomable image per URL.
 */
public class ImageArrayPagerAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * The list is held as given, not copied. getCount reads its size on every call, so it must not
     * change without the pager being told.
     */
    private final List<String> mUrls;

    public ImageArrayPagerAdapter(Context context, List<String> urls) {
        mContext = context;
        mUrls = urls;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView view = new PhotoView(mContext);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // PhotoView fits its zoom to the drawable it is given, so the image is set without a cross-fade.
        Glide.with(mContext).load(mUrls.get(position)).dontAnimate().placeholder(R.drawable.loading).into(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }
}
