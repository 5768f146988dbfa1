/*
 * Full-screen image viewer that shows one image, a grid of images, or a swipeable pager, depending
 * on how many URIs it gets and on the single-view flag. Callers build the launching Intent with
 * ImageViewerActivityBundleBuilder. onCreate reads that builder's keys back to pick a layout and
 * fill mImageUris, and initializeData binds the views on every onResume. Tapping a grid cell
 * relaunches the activity in pager mode at that position, and the current page is saved through
 * the same builder in onSaveInstanceState, so a recreated activity reopens on it.
 */
package com.valvaza.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valvaza.R;
import com.valvaza.ui.adapter.ImageArrayAdapter;
import com.valvaza.ui.adapter.ImageArrayPagerAdapter;
import com.valvaza.ui.animator.DepthPageTransformer;

import java.util.ArrayList;
import java.util.Collections;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, RequestListener<String, GlideDrawable>, ViewPager.OnPageChangeListener {

    private static final String TAG = ImageViewerActivity.class.getSimpleName();
    /**
     * Bundle keys written by the builder and read by onCreate; a single URI goes under
     * EXTRA_IMAGE, and two or more go under EXTRA_IMAGES_ARRAY.
     */
    private static final String EXTRA_IMAGE = "extra_image";
    private static final String EXTRA_IMAGES_ARRAY = "extra_images_array";
    private static final String EXTRA_STARTING_INDEX = "extra_starting_index";
    private static final String EXTRA_IMAGES_SINGLE_VIEW = "extra_images_single_view";
    /**
     * Chooses the pager over the grid when there are two or more images; it has no effect on a
     * single image.
     */
    boolean mSingleView = false;
    /**
     * The page to show first, where -1 means none; onPageSelected updates it so it tracks the
     * visible page for saving.
     */
    int mStartingIndex = -1;
    /**
     * Each view field is optional because only the views present in the chosen layout get bound,
     * and the others stay null.
     */
    @Optional
    @InjectView(R.id.imagePager)
    ViewPager mImagePager;
    @Optional
    @InjectView(R.id.multipleImages)
    GridView mMultipleImages;
    @Optional
    @InjectView(R.id.anim_image_view)
    ImageView mSingleImage;

    ArrayList<String> mImageUris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Retrieve data
        Bundle b = null;
        // Saved state takes precedence over the intent, so after recreation the saved page index
        // replaces the one the caller sent.
        if (savedInstanceState != null) {
            // from saved instance
            b = savedInstanceState;
        } else if (getIntent() != null && getIntent().getExtras() != null){
            // from intent
            b = getIntent().getExtras();
        }

        // Get data from bundle
        mImageUris = new ArrayList<>();
        // Fallback layout when there is no bundle or no image key; mImageUris then stays empty,
        // and initializeData only logs.
        int resId = R.layout.activity_photos_empty;
        if (b != null) {
            // Set data
            mSingleView = b.containsKey(EXTRA_IMAGES_SINGLE_VIEW) && b.getBoolean(EXTRA_IMAGES_SINGLE_VIEW);
            mStartingIndex = b.containsKey(EXTRA_STARTING_INDEX) ? b.getInt(EXTRA_STARTING_INDEX) : -1;
            // Load single image
            if (b.containsKey(EXTRA_IMAGE)) {
                resId = R.layout.loading_view;
                mImageUris.add(b.getString(EXTRA_IMAGE));

            } else if (b.containsKey(EXTRA_IMAGES_ARRAY)) {
                // Example: three URIs with single view set choose activity_photos_pager; without
                // single view they choose activity_photos_multiple.
                resId = mSingleView ? R.layout.activity_photos_pager : R.layout.activity_photos_multiple;

                // A String[] is tried first. The builder stores an ArrayList, for which
                // getStringArray returns null, so bundles made by the builder take the
                // getStringArrayList branch.
                String[] imagesArr = b.getStringArray(EXTRA_IMAGES_ARRAY);
                if (imagesArr != null) {
                    Collections.addAll(mImageUris, imagesArr);
                } else {
                    ArrayList<String> images = b.getStringArrayList(EXTRA_IMAGES_ARRAY);
                    if (images != null) {
                        mImageUris.addAll(images);
                    }
                }
            }
        }

        setContentView(resId);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.background_image_color));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ButterKnife.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding happens on each resume, so returning to the activity reapplies the adapters and
        // moves the pager back to mStartingIndex.
        initializeData();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves state through the builder into outState. setUris with a list makes the builder use
        // mImageUris itself, and the page index is kept only if it is within range.
        super.onSaveInstanceState(ImageViewerActivityBundleBuilder
                .newBuilder(outState)
                .setUris(mImageUris)
                .setSingleView(mSingleView)
                .setStartingIndex(mStartingIndex)
                .build());
    }

    /**
     * Initialize data by using different views depending on the number of
     * images provided in the arguments.
     *
     */
    private void initializeData() {
        switch (mImageUris.size()) {
            case 0:
                // No images were included in the bundle.
                Log.e(TAG, "No images");
                break;
            // Covers a single URI whether or not single view was requested, and relies on
            // mSingleImage having been bound by the layout chosen in onCreate.
            case 1:
                // Load single image for full screen view
                Glide.with(this)
                        .load(mImageUris.get(0))
                        .placeholder(com.valvaza.R.drawable.loading)
                        .listener(this)
                        .into(mSingleImage);
                break;
            default:
                // Load multiple images
                if (mSingleView) {
                    // Load image view pager for slideshow
                    ImageArrayPagerAdapter adapter = new ImageArrayPagerAdapter(this, mImageUris);
                    mImagePager.setAdapter(adapter);
                    mImagePager.setPageTransformer(true, new DepthPageTransformer());
                    mImagePager.setOnPageChangeListener(this);
                    // Set the current item to the provided starting index
                    if (mStartingIndex >= 0 && mStartingIndex < mImageUris.size()) {
                        // An out-of-range index is skipped, and the pager stays on its first page.
                        mImagePager.setCurrentItem(mStartingIndex);
                    }
                } else {
                    // Load grid view with all photos
                    ImageArrayAdapter adapter = new ImageArrayAdapter(this, mImageUris);
                    mMultipleImages.setAdapter(adapter);
                    mMultipleImages.setOnItemClickListener(this);
                }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: tapping the third cell opens a new viewer with all the URIs, in pager mode,
        // starting at index 2.
        startActivity(ImageViewerActivityBundleBuilder
                .newBuilder()
                .setSingleView(true)
                .setUris(mImageUris)
                .setStartingIndex(position)
                .buildIntent(this));
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        Log.e(TAG, "Failed to load image", e);
        // Returning false lets Glide handle the failure itself after it has been logged.
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Zoom and pan are attached only once the image has loaded; returning false lets Glide
        // still set the drawable on the view.
        new PhotoViewAttacher(mSingleImage);
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // no-op
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the visible page so onSaveInstanceState can restore it.
        mStartingIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // no-op
    }

    /**
     * Builds the bundle or Intent that the viewer reads. It starts with no URIs, index -1 and grid
     * mode, and newBuilder(Bundle) writes into the given bundle instead of a new one.
     */
    public static class ImageViewerActivityBundleBuilder {

        private Bundle mBundle;
        private ArrayList<String> mUris;
        private int mStartingIndex;
        private boolean mSingleView;

        private ImageViewerActivityBundleBuilder(Bundle bundle) {
            mBundle = bundle == null ? new Bundle() : bundle;
            mUris = new ArrayList<>();
            mStartingIndex = -1;
            mSingleView = false;
        }

        public static ImageViewerActivityBundleBuilder newBuilder() {
            return new ImageViewerActivityBundleBuilder(null);
        }

        public static ImageViewerActivityBundleBuilder newBuilder(Bundle b) {
            return new ImageViewerActivityBundleBuilder(b);
        }

        /**
         * Replaces the current list with the one given and keeps that reference, so later
         * setUris(String...) calls append to the caller's list.
         */
        public ImageViewerActivityBundleBuilder setUris(ArrayList<String> uris) {
            mUris = uris;
            return this;
        }

        /**
         * Appends to the current list, so repeated calls add up.
         */
        public ImageViewerActivityBundleBuilder setUris(String... uris) {
            Collections.addAll(mUris, uris);
            return this;
        }

        /**
         * Set the index of the first displayed item (works with SingleView only).
         */
        public ImageViewerActivityBundleBuilder setStartingIndex(int startingIndex) {
            mStartingIndex = startingIndex;
            return this;
        }

        /**
         * Set whether the image(s) should be displayed as Gallery (default) or
         * as viewpager with swipe.
         *
         * @param singleView - true if you wish to have ViewPager
         */
        public ImageViewerActivityBundleBuilder setSingleView(boolean singleView) {
            mSingleView = singleView;
            return this;
        }

        public Bundle build() {
            // Example: one URI is stored as EXTRA_IMAGE, so the viewer shows it alone even when
            // single view is set; two or more URIs go in as an ArrayList.
            switch (mUris.size()) {
                case 0:
                    Log.e(TAG, "No images to put into bundle");
                    break;
                case 1:
                    mBundle.putString(EXTRA_IMAGE, mUris.get(0));
                    break;
                default:
                    mBundle.putStringArrayList(EXTRA_IMAGES_ARRAY, mUris);
                    break;
            }

            // Set single view
            mBundle.putBoolean(EXTRA_IMAGES_SINGLE_VIEW, mSingleView);

            // Set the starting index for the photo pager
            if (mStartingIndex >= 0 && mStartingIndex < mUris.size()) {
                // Example: index 5 with three URIs is dropped, so onCreate falls back to -1 and
                // the pager opens on its first page.
                mBundle.putInt(EXTRA_STARTING_INDEX, mStartingIndex);
            }
            return mBundle;
        }

        public Intent buildIntent(Context ctx) {
            Intent i = new Intent(ctx, ImageViewerActivity.class);
            i.putExtras(build());
            return i;
        }

    }

}
