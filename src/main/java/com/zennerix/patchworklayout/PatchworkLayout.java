/*
 * Lays out a set of image paths as a grid of PatchView slots chosen from layout resources keyed by
 * image count. setImages picks the layout for the count, inflates it and indexes its PatchViews by
 * image number. It then defers loading to a one-shot pre-draw listener. Loading goes through
 * Glide, or through a caller-supplied OnLoadImageListener that replaces Glide entirely. In curtain
 * mode, a single placeholder ImageView stays visible and the patchwork stays invisible. This lasts
 * until mLoadingViews, shared by the load callbacks under a lock, empties. Clicks on patches are
 * routed back to item, ellipsis and long-click listeners with the patch's 1-based number and its
 * path.
 */
package com.zennerix.patchworklayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatchworkLayout extends FrameLayout implements View.OnClickListener,
        View.OnLongClickListener {

    private static final boolean DEBUG = false;

    /**
     * Curtain mode: one center-cropped placeholder covers the whole layout until every Glide load
     * has reported back.
     */
    public static final int PLACEHOLDER_MODE_CURTAIN = 0;
    /**
     * Patch mode: no curtain view; each Glide request gets a placeholder, the patch's own first,
     * else the layout's.
     */
    public static final int PLACEHOLDER_MODE_PATCH = 1;

    private int mPlaceholderMode;

    private ImageView mPlaceholderView;

    /**
     * 0 means no placeholder; every check on it tests > 0.
     */
    private int mPlaceholderId;

    /**
     * Patches whose Glide request has not yet reported success or failure. When it empties, the
     * curtain is lifted. Every access synchronizes on the list itself.
     */
    private final List<PatchView> mLoadingViews = new ArrayList<>();

    // Pending one-shot listener that loads the images of the last setImages call
    private ViewTreeObserver.OnPreDrawListener mLoadImagesListener;

    protected OnLoadImageListener mOnLoadImageListener;
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClickListener mOnItemLongClickListener;
    protected OnEllipsisItemClickListener mOnEllipsisItemClickListener;

    private boolean mEnableEllipsis = false;

    // Layout resource IDs
    private Map<Integer, Integer> mLayouts = new HashMap<>();

    // Minimum layout supported
    private int mMinLayout = -1;

    // Maximum layout supported
    private int mMaxLayout = -1;

    // Patchwork view
    private View mPatchworkView;

    // Image views, keyed by image number
    private Map<Integer, PatchView> mImageViews = new HashMap<>();

    // List of image paths
    private List<String> mImagePaths = new ArrayList<>();

    /**
     * imageNum is the patch's 1-based number and imagePath is the path at imageNum - 1 of the last
     * setImages call.
     */
    public interface OnItemClickListener {
        void onItemClick(PatchworkLayout v, PatchView pv, int imageNum, String imagePath);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(PatchworkLayout v, PatchView pv, int imageNum, String imagePath);
    }

    public interface OnEllipsisItemClickListener {
        void onEllipsisItemClick(PatchworkLayout v, PatchView pv, int num, String value);
    }

    /**
     * When set, onLoadImage hands every patch to it instead of Glide. Patches are then never
     * tracked, so only an explicit onImagesFinishedLoading call lifts the curtain.
     */
    public interface OnLoadImageListener {
        void onLoadImage(String path, PatchView pv);
    }

    public PatchworkLayout(Context context) {
        super(context);

        init(null, 0);
    }

    public PatchworkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs, 0);
    }

    public PatchworkLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PatchworkLayout, defStyle, 0);

        // Resource id 0 when absent, which setupPlaceholder treats as no placeholder.
        mPlaceholderId = a.getResourceId(R.styleable.PatchworkLayout_placeholder, 0);

        mPlaceholderMode = a.getInteger(R.styleable.PatchworkLayout_placeholderMode, PLACEHOLDER_MODE_CURTAIN);

        mEnableEllipsis = a.getBoolean(R.styleable.PatchworkLayout_ellipses, false);

        a.recycle();

        // Layouts must be registered before any setImages. The placeholder, added here, is the
        // first child, ahead of any patchwork view.
        setDefaultLayouts();
        setupPlaceholder();
    }

    public int getPlaceholderId() {
        return mPlaceholderId;
    }

    /**
     * Resets min and max to -1 so addLayout recomputes them from scratch. Counts 4 and 5 use the
     * landscape variants.
     */
    public void setDefaultLayouts() {
        mLayouts.clear();
        mMinLayout = -1;
        mMaxLayout = -1;

        addLayout(1, R.layout.patchwork_layout_1);
        addLayout(2, R.layout.patchwork_layout_2);
        addLayout(3, R.layout.patchwork_layout_3);
        addLayout(4, R.layout.patchwork_layout_4_land);
        addLayout(5, R.layout.patchwork_layout_5_land);
    }

    public void setPlaceholder(int resId, int mode) {
        mPlaceholderId = resId;
        mPlaceholderMode = mode;

        setupPlaceholder();
    }

    /**
     * Does nothing when no placeholder id is set. The curtain ImageView is created once and
     * reused, only its image is swapped.
     */
    private void setupPlaceholder() {
        if (mPlaceholderId > 0) {
            if (mPlaceholderMode == PLACEHOLDER_MODE_CURTAIN) {
                if (mPlaceholderView == null) {
                    mPlaceholderView = new ImageView(getContext());
                    mPlaceholderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    addView(mPlaceholderView);
                }

                mPlaceholderView.setImageResource(mPlaceholderId);
            } else {
                // PLACEHOLDER_MODE_PATCH
                if (mPlaceholderView != null) {
                    // Switching to patch mode drops the curtain view, so onImagesFinishedLoading
                    // and setImages skip curtain handling.
                    removeView(mPlaceholderView);
                    mPlaceholderView = null;
                }
            }
        }
    }

    /**
     * A repeated count replaces its resource. Min and max use -1 as "none yet", e.g. adding 3 then
     * 1 gives min 1, max 3.
     */
    public void addLayout(int numImages, int layoutRes) {
        if (numImages < 0) {
            throw new IllegalArgumentException("numImages must be >= 0");
        }

        mLayouts.put(numImages, layoutRes);

        if (mMinLayout < 0 || numImages < mMinLayout) {
            mMinLayout = numImages;
        }

        if (numImages > mMaxLayout) {
            mMaxLayout = numImages;
        }
    }

    public void setImages(String... imagePaths) {
        setImages(Arrays.asList(imagePaths));
    }

    /**
     * Replaces the shown images. A bad path throws after the old paths are cleared but before the
     * old patchwork view is removed.
     */
    public void setImages(List<String> imagePaths) {
        mImagePaths.clear();

        // Check for null or empty image paths
        for (String path : imagePaths) {
            if (path == null || path.equals("")) {
                throw new IllegalArgumentException("Cannot have null or empty image paths: " + path);
            }
        }

        mImagePaths.addAll(imagePaths);

        // Number of images to display
        int numImages = imagePaths.size();

        // An empty list only clears the stored paths; the current patchwork view and any pending
        // load stay in place.
        if (numImages > 0) {
            // Remove current patchwork layout view
            if (mPatchworkView != null) {
                removeView(mPatchworkView);
                mPatchworkView = null;
                mImageViews.clear();
            }

            // Find optimal layout
            int layoutNum = numImages;

            // With the default layouts 1 to 5, 7 images use layout 5. With only layouts 1 and 3
            // registered, 2 images walk down to layout 1.
            if (!mLayouts.containsKey(layoutNum)) {
                if (layoutNum > mMaxLayout) {
                    layoutNum = mMaxLayout;
                } else {
                    for (int i = layoutNum-1; i >= mMinLayout; i--) {
                        if (mLayouts.containsKey(i)) {
                            layoutNum = i;
                            break;
                        }
                    }
                }
            }

            final int layoutResId = mLayouts.get(layoutNum);

            if (layoutResId > 0) {
                mPatchworkView = LayoutInflater
                        .from(getContext())
                        .inflate(layoutResId, this, false);

                addView(mPatchworkView);

                // Rebuilds mImageViews from the new view and wires clicks. It must run before the
                // ellipsis check, which compares against its size.
                findAllPatchViews(mPatchworkView);

                // Ellipsis example: 7 images in layout 5 give 5 patches, so patch number 5 gets
                // the overlay and shows the 5th path.
                if (mEnableEllipsis && numImages > mImageViews.size()) {
                    mImageViews.get(layoutNum).setEllipsisEnabled(true);
                }

                // mPlaceholderView exists here because curtain mode with an id > 0 always created
                // it in setupPlaceholder.
                if (mPlaceholderId > 0 && mPlaceholderMode == PLACEHOLDER_MODE_CURTAIN) {
                    // Hide patch view and show placeholder view
                    mPatchworkView.setVisibility(View.INVISIBLE);
                    mPlaceholderView.setVisibility(View.VISIBLE);
                }

                // Load the images; a listener still pending from an earlier call is replaced
                getViewTreeObserver().removeOnPreDrawListener(mLoadImagesListener);
                // Deferring to pre-draw means patches are measured and laid out, so Glide can size
                // its requests to them.
                getViewTreeObserver().addOnPreDrawListener(mLoadImagesListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // One-shot: the listener removes itself, so the last setImages before a
                        // frame loads its images once, after measure and layout.
                        getViewTreeObserver().removeOnPreDrawListener(this);

                        loadImages();
                        return true;
                    }
                });

            } else {
                throw new IllegalStateException("Unable to find appropriate layout resource for "
                        + numImages + " images.");
            }
        }
    }

    public List<String> getImages() {
        return mImagePaths;
    }

    public void setOnLoadImageListener(OnLoadImageListener listener) {
        mOnLoadImageListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnEllipsisClickListener(OnEllipsisItemClickListener listener) {
        mOnEllipsisItemClickListener = listener;
    }

    /**
     * Depth-first walk. A later patch with the same image number replaces an earlier one. Children
     * of a PatchView are not searched.
     */
    private void findAllPatchViews(View v) {
        if (v instanceof PatchView) {

            PatchView image = (PatchView) v;
            image.setOnClickListener(this);
            image.setOnLongClickListener(this);

            mImageViews.put(image.getImageNum(), image);

        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;

            for (int i = 0; i < vg.getChildCount(); i++) {
                findAllPatchViews(vg.getChildAt(i));
            }
        }
    }

    /**
     * Each patch's path is its image number minus one, so number 3 loads mImagePaths.get(2).
     */
    private void loadImages() {
        // All patches are tracked before the first load starts: an image in the memory cache
        // finishes inside into() and must not lift the curtain while others still load.
        if (mOnLoadImageListener == null) {
            synchronized (mLoadingViews) {
                mLoadingViews.addAll(mImageViews.values());
            }
        }
        for (Map.Entry<Integer, PatchView> entry : mImageViews.entrySet()) {
            final PatchView imageView = entry.getValue();

            final String path = mImagePaths.get(imageView.getImageNum() - 1);
            onLoadImage(path, imageView);
        }
    }

    /**
     * Protected so subclasses can replace the whole loading step. With the Glide path, each patch
     * is tracked before its request starts.
     */
    protected void onLoadImage(String path, final PatchView pv) {
        if (mOnLoadImageListener != null) {
            mOnLoadImageListener.onLoadImage(path, pv);

        } else {
            // Track loading views
            synchronized (mLoadingViews) {
                // Already tracked by loadImages in the normal flow; the check keeps a direct call
                // from adding the patch twice.
                if (!mLoadingViews.contains(pv)) {
                    mLoadingViews.add(pv);
                }
            }

            DrawableTypeRequest<String> drawableTypeRequest = Glide.with(getContext()).load(path);

            // Per-patch placeholders apply only in patch mode. In curtain mode the single curtain
            // image covers the loading patches instead.
            if (mPlaceholderMode == PLACEHOLDER_MODE_PATCH) {
                if (pv.getPlaceholderId() > 0) {
                    drawableTypeRequest.placeholder(pv.getPlaceholderId());
                } else if (mPlaceholderId > 0) {
                    drawableTypeRequest.placeholder(mPlaceholderId);
                }
            }

            // Load the image
            drawableTypeRequest.centerCrop()
                    .listener(new RequestListener<String,GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<GlideDrawable> target, boolean isFirstResource) {
                            processLoadFinished(pv, true);
                            // Returning false lets Glide still apply its own handling. A failure
                            // counts as finished, so one bad path cannot keep the curtain up.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource,
                                                       String model, Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            // Returning false lets Glide still put the drawable into the ImageView
                            // itself.
                            processLoadFinished(pv, false);
                            return false;
                        }
                    })
                    .into(pv.getImageView());
        }
    }

    /**
     * Called when image was loaded (success or failure).
     *
     * @param view    View in which image was loaded.
     * @param failure True if loading failed.
     */
    private void processLoadFinished(PatchView view, boolean failure) {
        // Removal and the empty check happen under one lock, so only the callback that empties the
        // list lifts the curtain.
        synchronized (mLoadingViews) {
            mLoadingViews.remove(view);

            if (mLoadingViews.isEmpty()) {
                onImagesFinishedLoading();
            }
        }
    }

    /**
     * Public so callers using OnLoadImageListener can lift the curtain themselves once their loads
     * finish.
     */
    public void onImagesFinishedLoading() {
        if (mPlaceholderMode == PLACEHOLDER_MODE_CURTAIN && mPlaceholderView != null) {
            mPatchworkView.setVisibility(View.VISIBLE);
            mPlaceholderView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clear any image views that are still loading.
        synchronized (mLoadingViews) {
            for (PatchView view : mLoadingViews) {
                // Cancels the pending Glide request for that ImageView. Its listener then never
                // fires, which is why the list is emptied just below.
                Glide.clear(view.getImageView());
            }
            // Cleared requests never report back, so they are no longer waited for.
            mLoadingViews.clear();
        }
    }

    /**
     * Click listener callback for all patch images.
     */
    @Override
    public void onClick(View v) {
        // Both branches sit behind the item-click listener check, so the ellipsis listener is
        // reached only when an item-click listener is also set.
        if (v instanceof PatchView) {
            if (mOnItemClickListener != null) {
                final PatchView pv = (PatchView) v;
                final String imageLocation = mImagePaths.get(pv.getImageNum() - 1);

                if (pv.isEllipsisEnabled()) {
                    if (mOnEllipsisItemClickListener != null) {
                        mOnEllipsisItemClickListener.onEllipsisItemClick(this, pv, pv.getImageNum(), imageLocation);
                    }

                } else {
                    mOnItemClickListener.onItemClick(this, pv, pv.getImageNum(), imageLocation);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Stays false without a listener, so the long press is reported as not consumed.
        boolean ret = false;

        if (v instanceof PatchView && mOnItemLongClickListener != null) {
            PatchView pv = (PatchView) v;

            final String imageLocation = mImagePaths.get(pv.getImageNum() - 1);

            ret = mOnItemLongClickListener.onItemLongClick(this, pv, pv.getImageNum(), imageLocation);
        }

        return ret;
    }

}
