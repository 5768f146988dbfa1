/*
 * A custom view that shows one image slot in a patchwork: a FrameLayout holding an ImageView, plus
 * an optional overlay shown on top of it. Its image number and optional placeholder come from XML
 * attributes in init(). PatchworkLayout reads getImageNum() to pick the matching image path and
 * getPlaceholderId() for per-patch placeholders. It drives the overlay through
 * setEllipsisEnabled().
 */
package com.zennerix.patchworklayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PatchView extends FrameLayout {

    // View containing the overlay
    private View mEllipsisOverlay;

    // Image number
    private int mImageNum;

    // Placeholder resource id
    private int mPlaceholderId;

    // ImageView instance
    private ImageView mImageView;

    /**
     * The overlay view exists only while this is true; setEllipsisEnabled keeps the two in step.
     */
    private boolean mEllipsisEnabled = false;

    public PatchView(Context context) {
        super(context);

        init(null, 0);
    }

    public PatchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs, 0);
    }

    public PatchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs, defStyle);
    }

    /**
     * Shared by all three constructors, so attribute parsing and child creation happen once for
     * every construction path.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PatchView, defStyle, 0);

        // Used 1-based by PatchworkLayout, which reads the path at imageNum - 1, so patch 1 shows
        // the first path.
        mImageNum = a.getInt(R.styleable.PatchView_imageNum, 0);

        // Left at 0 when the attribute is absent; PatchworkLayout tests for > 0, so 0 means no
        // per-patch placeholder.
        if (a.hasValue(R.styleable.PatchView_placeholder)) {
            mPlaceholderId = a.getResourceId(R.styleable.PatchView_placeholder, 0);
        }

        a.recycle();

        mImageView = new ImageView(getContext());
        addView(mImageView);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public int getImageNum() {
        return mImageNum;
    }

    public int getPlaceholderId() {
        return mPlaceholderId;
    }

    /**
     * Calls with the current state do nothing, so the overlay is never inflated twice or removed
     * when absent.
     */
    public void setEllipsisEnabled(boolean enabled) {
        if (mEllipsisEnabled != enabled) {
            mEllipsisEnabled = enabled;

            if (mEllipsisEnabled) {
                // Inflated with attachToRoot false and then added, so it is the last child and
                // draws above the ImageView.
                mEllipsisOverlay = LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.patch_ellipsis_overlay, this, false);
                addView(mEllipsisOverlay);

            } else {
                removeView(mEllipsisOverlay);
                mEllipsisOverlay = null;
            }
        }
    }

    public boolean isEllipsisEnabled() {
        return mEllipsisEnabled;
    }

}
