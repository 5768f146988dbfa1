/*
 * Gives a grid one ImageView per URL, reusing cells passed back as convertView and loading each
 * URL through Glide with a loading placeholder.
 */
package com.valvaza.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvaza.R;

import java.util.List;

/**
 * Binds image URLs to square, centre-cropped cells of a grid.
 */
public class ImageArrayAdapter extends ArrayAdapter<String> {

    public ImageArrayAdapter(Context context, List<String> urls) {
        super(context, 0, urls);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view must be an ImageView built by this adapter, or the cast fails.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            // Passing the width spec as the height spec makes each cell square; for example, a
            // 120px column gives a 120px-tall cell.
            view = new ImageView(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // As tall as the column is wide.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Glide cancels any earlier request on a reused view, so a recycled cell does not end up
        // with the previous item's image.
        Glide.with(getContext()).load(getItem(position)).centerCrop().placeholder(R.drawable.loading).into(view);
        return view;
    }
}
