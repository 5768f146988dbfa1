/*
 * Shows a popup by adding a full-screen layer on top of an activity's decor view and placing a
 * framed content view at an absolute point within it. showRelativeToView turns an anchor view's
 * screen location plus offsets into that point, showAtLocation stores it with a direction in the
 * shared layout params, and the inner layout offsets the popup by direction and clamps it into its
 * bounds. Enter and exit animations are chosen per direction and started from pre-draw callbacks
 * so they run on the laid-out view, while update animates the change between old and new bounds.
 * Touches outside the popup can schedule dismiss, which plays the exit animation and removes the
 * layer once it ends. setContentView must be called before showing.
 */
package com.valvaza.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.valvaza.R;

public class AbsolutePopupView {

    private static final String TAG = AbsolutePopupView.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Full-screen layer added to the decor view while showing; its single child is mPopupView.
     */
    private final FullScreenAbsoluteLayout mRootView;
    private final ViewGroup mPopupView;
    /**
     * Shared by show and update: x, y, direction and anchorOnUpdate written here are read back by
     * FullScreenAbsoluteLayout.onLayout to place the popup.
     */
    private final FullScreenAbsoluteLayout.LayoutParams mPopupViewParams = new FullScreenAbsoluteLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private boolean mLayoutInsetDecor;
    private boolean mDismissOnOutsideTouch;
    /**
     * Delay in milliseconds passed to postDelayed when an outside touch schedules a dismiss.
     */
    private int mDismissOnOutsideTouchDelay;
    /**
     * Returned from the root's touch listener, so true marks outside touches as handled.
     */
    private boolean mConsumeOutsideTouch;
    /**
     * Duration in milliseconds of the bounds animation run by update.
     */
    private int mUpdateAnimationDuration;
    private Animation mEnterAnimation;
    private Animation mExitAnimation;
    /**
     * Set on show and cleared at the very start of dismiss, before the exit animation finishes, so
     * the layer can still be attached while this is false.
     */
    private boolean mIsShowing;
    private Activity mActivity;
    private Context mContext;

    private View mContentView;
    private View.OnTouchListener mTouchInterceptor;

    private OnDismissListener mOnDismissListener;

    /**
     * Defaults: dismiss immediately on an outside touch without consuming it, fit system window
     * insets, a 200 ms update animation, no background, and the fade animations used for NONE.
     */
    public AbsolutePopupView(final Activity activity) {
        mDismissOnOutsideTouch = true;
        mDismissOnOutsideTouchDelay = 0;
        mConsumeOutsideTouch = false;
        mLayoutInsetDecor = true;
        mUpdateAnimationDuration = 200;
        mActivity = activity;
        mContext = activity;

        mRootView = new FullScreenAbsoluteLayout(mContext);
        mPopupView = new PopupViewContainer(mContext);
        mRootView.addView(mPopupView, mPopupViewParams);
        setBackground(null);

        // A touch reaching the root layer lies outside the popup, because the popup's own listener
        // below claims every touch that reaches it.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mDismissOnOutsideTouch) {
                    // Posted rather than run directly so the delay can apply and
                    // cancelPendingDismissOnOutsideTouch can withdraw it.
                    mRootView.postDelayed(mDismissRunnable, mDismissOnOutsideTouchDelay);
                }
                return mConsumeOutsideTouch;
            }
        });
        // Claims touches that land on the popup but that no child handles, so they never bubble up
        // to the root's dismiss listener.
        mPopupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Ensures both animations are non-null before the first show or dismiss.
        updateEnterExitAnimations(PopupDirection.NONE);
    }

    protected Context getContext() {
        return mContext;
    }

    public Drawable getBackground() {
        return mPopupView.getBackground();
    }

    /**
     * Uses setBackground from API 16 and the older setBackgroundDrawable below it.
     */
    @TargetApi(16)
    public void setBackground(Drawable background) {
        if (Build.VERSION.SDK_INT >= 16) {
            mPopupView.setBackground(background);
        } else {
            mPopupView.setBackgroundDrawable(background);
        }
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Ignored while showing, returning the current content; otherwise the previous content is
     * replaced. Inflating with the container as parent but not attaching gives the view layout
     * params of the container type.
     */
    public View setContentView(int layoutResID) {
        if (isShowing()) {
            return mContentView;
        }
        if (mContentView != null) {
            mPopupView.removeView(mContentView);
        }
        mContentView = LayoutInflater.from(mContext).inflate(layoutResID, mPopupView, false);
        mPopupView.addView(mContentView);
        return mContentView;
    }

    /**
     * Same rules as the layout version; the view is added as given, so it must not already have a
     * parent or addView throws.
     */
    public View setContentView(View view) {
        if (isShowing()) {
            return mContentView;
        }
        if (mContentView != null) {
            mPopupView.removeView(mContentView);
        }
        mContentView = view;
        mPopupView.addView(mContentView);
        return mContentView;
    }

    /**
     * An interceptor that returns true for an event stops it before the popup's children and
     * onPopupViewTouched see it.
     */
    public void setTouchInterceptor(View.OnTouchListener l) {
        mTouchInterceptor = l;
    }

    /**
     * Read only when showing, where it sets fitsSystemWindows on the root, so a change takes
     * effect on the next show.
     */
    public void setLayoutInsetDecor(boolean enabled) {
        mLayoutInsetDecor = enabled;
    }

    public void setDismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
        mDismissOnOutsideTouch = dismissOnOutsideTouch;
    }

    public void setDismissOnOutsideTouchDelay(int delay) {
        mDismissOnOutsideTouchDelay = delay;
    }

    /**
     * Removes dismisses posted by outside touches; showAtLocation calls it so a pending dismiss
     * from earlier cannot close the new popup.
     */
    public void cancelPendingDismissOnOutsideTouch() {
        mRootView.removeCallbacks(mDismissRunnable);
    }

    public void setConsumeOutsideTouch(boolean consumeOutsideTouch) {
        mConsumeOutsideTouch = consumeOutsideTouch;
    }

    public int getUpdateAnimationDuration() {
        return mUpdateAnimationDuration;
    }

    public void setUpdateAnimationDuration(int duration) {
        mUpdateAnimationDuration = duration;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Reused buffer for getLocationOnScreen, holding x then y.
     */
    private final int[] mScreenLocation = new int[2];

    /**
     * Example: an anchor at screen (100, 400) with dx 0, dy 50 and direction DOWN gives the point
     * (100, 450); onLayout then centres the popup horizontally on x 100 with its top at y 450.
     */
    public void showRelativeToView(View view, PopupDirection direction, int dx, int dy, boolean anchorOnUpdate) {
        view.getLocationOnScreen(mScreenLocation);
        showAtLocation(direction, mScreenLocation[0] + dx, mScreenLocation[1] + dy, anchorOnUpdate);
    }

    /**
     * Does nothing while showing and throws if no content view is set. If the layer is still
     * attached from a dismiss whose exit animation has not ended, that animation is cancelled and
     * the layer removed so it can be added again.
     */
    @TargetApi(14)
    private void showAtLocation(PopupDirection direction, int x, int y, boolean anchorOnUpdate) {
        if (isShowing()) {
            return;
        }
        if (mContentView == null || mActivity == null) {
            throw new IllegalStateException(
                    "You must specify a valid content view by calling setContentView() before attempting to show the popup.");
        }
        if (mRootView.isAttachedToWindow()) {
            mExitAnimation.cancel();
            ViewGroup decorView = ((ViewGroup) mActivity.getWindow().getDecorView());
            decorView.removeView(mRootView);
        }
        mIsShowing = true;
        // onShow makes the next layout use the stored point even when anchorOnUpdate is false;
        // direction and point must be stored before that layout reads them.
        mRootView.onShow();
        onShow();
        cancelPendingDismissOnOutsideTouch();
        // Animations are reloaded for the given direction on every show.
        updateEnterExitAnimations(direction);
        mPopupViewParams.x = x;
        mPopupViewParams.y = y;
        mPopupViewParams.direction = direction;
        mPopupViewParams.anchorOnUpdate = anchorOnUpdate;
        mRootView.updateViewLayout(mPopupView, mPopupViewParams);
        // With fitsSystemWindows on, the root receives insets through fitSystemWindows, which
        // shrink the space measured for the popup.
        if (Build.VERSION.SDK_INT >= 14) {
            mRootView.setFitsSystemWindows(mLayoutInsetDecor);
        }
        // The enter animation starts on the first pre-draw, once the popup is laid out at its
        // place; the listener removes itself so it runs once per show.
        mPopupView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                mPopupView.getViewTreeObserver().removeOnPreDrawListener(this);
                mEnterAnimation.reset();
                mPopupView.startAnimation(mEnterAnimation);
                return true;
            }
        });
        // Adding the layer last triggers measure and layout with the params stored above.
        try {
            ((ViewGroup) mActivity.getWindow().getDecorView())
                    .addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (IllegalStateException ex) { }
    }

    /**
     * Re-lays out the popup with its current params and animates from old to new bounds, e.g.
     * after its content changes size; does nothing unless showing.
     */
    public void update() {
        if (!isShowing() || mContentView == null || mPopupView == null) return;
        mRootView.requestLayout();
        animateChanges();
    }

    /**
     * The new point only moves the popup when it was shown with anchorOnUpdate true; otherwise
     * onLayout keeps its current left and top and only clamps them.
     */
    public void update(int x, int y) {
        if (!isShowing() || mContentView == null || mPopupView == null) return;
        mPopupViewParams.x = x;
        mPopupViewParams.y = y;
        mRootView.updateViewLayout(mPopupView, mPopupViewParams);
        animateChanges();
    }

    private void animateChanges() {
        // Start values are captured now, end values after the next layout pass.
        PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofInt("left", 0, 1);
        PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", 0, 1);
        PropertyValuesHolder pvhRight = PropertyValuesHolder.ofInt("right", 0, 1);
        PropertyValuesHolder pvhBottom = PropertyValuesHolder.ofInt("bottom", 0, 1);
        // Animates all four bound properties together, so the popup can move and resize in one
        // animation.
        final Animator anim = ObjectAnimator.ofPropertyValuesHolder(
                mPopupView, pvhLeft, pvhTop, pvhRight, pvhBottom);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setupStartValues();
        anim.setDuration(mUpdateAnimationDuration);
        // Pre-draw fires after the layout the caller requested; the listener removes itself so
        // each call drives exactly one animation.
        mPopupView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                mPopupView.getViewTreeObserver().removeOnPreDrawListener(this);
                anim.setupEndValues();
                anim.start();
                return true;
            }
        });
    }

    private Animation loadAnim(int id) {
        return AnimationUtils.loadAnimation(mContext, id);
    }

    /**
     * Maps a direction to enter and exit resources so the popup grows out of the side facing its
     * point, e.g. UP places it above the point (see onLayout) and grows from its bottom edge.
     * DOWN_FADE, NONE and any other value use fades.
     */
    private void updateEnterExitAnimations(PopupDirection direction) {
        switch (direction) {
            case CENTER:
                mEnterAnimation = loadAnim(R.anim.grow_from_center);
                mExitAnimation = loadAnim(R.anim.shrink_to_center);
                break;
            case CENTER_FADE:
                mEnterAnimation = loadAnim(R.anim.fade_in);
                mExitAnimation = loadAnim(R.anim.fade_out);
                break;
            case UP:
                mEnterAnimation = loadAnim(R.anim.grow_from_bottom);
                mExitAnimation = loadAnim(R.anim.shrink_to_bottom);
                break;
            case DOWN:
                mEnterAnimation = loadAnim(R.anim.grow_from_top);
                mExitAnimation = loadAnim(R.anim.shrink_to_top);
                break;
            case LEFT:
                mEnterAnimation = loadAnim(R.anim.grow_from_right);
                mExitAnimation = loadAnim(R.anim.shrink_to_right);
                break;
            case RIGHT:
                mEnterAnimation = loadAnim(R.anim.grow_from_left);
                mExitAnimation = loadAnim(R.anim.shrink_to_left);
                break;
            case DOWN_FADE:
            case NONE:
            default:
                mEnterAnimation = loadAnim(R.anim.fade_in);
                mExitAnimation = loadAnim(R.anim.fade_out);
                break;
        }
    }

    /**
     * Clears the showing flag at once, so a new show may begin while the exit animation runs.
     * Removal is posted from onAnimationEnd rather than done inside it, and is skipped if the
     * popup was shown again meanwhile. The finally block runs the dismiss hooks and listener even
     * if starting the animation throws.
     */
    public void dismiss() {
        if (!isShowing() || mPopupView == null) return;
        mIsShowing = false;
        try {
            mExitAnimation.reset();
            mExitAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) { }
                public void onAnimationRepeat(Animation animation) { }
                public void onAnimationEnd(Animation animation) {
                    mRootView.post(new Runnable() {
                            public void run() {
                                if (mRootView.isAttachedToWindow() && !isShowing()) {
                                    ((ViewGroup) mActivity.getWindow().getDecorView()).removeView(mRootView);
                                }
                            }
                        });
                }
            });
            mPopupView.startAnimation(mExitAnimation);
        } finally {
            mRootView.onDismiss();
            onDismiss();
            if (mOnDismissListener != null) mOnDismissListener.onDismiss();
        }
    }

    /**
     * One shared instance, so removeCallbacks in cancelPendingDismissOnOutsideTouch withdraws
     * every copy posted by outside touches.
     */
    private final Runnable mDismissRunnable = new Runnable() {
        public void run() {
            dismiss();
        }
    };

    /**
     * Hooks for subclasses: onShow runs during show before the layer is attached, onDismiss when
     * dismiss starts, and onPopupViewTouched for each touch event reaching the popup that the
     * interceptor did not take.
     */
    protected void onShow() { }
    protected void onDismiss() { }
    protected void onPopupViewTouched() { }

    /**
     * Fills the decor view and places its single child at an absolute point, keeping it inside its
     * own bounds.
     */
    private static class FullScreenAbsoluteLayout extends ViewGroup {

        private static final String TAG = FullScreenAbsoluteLayout.class.getSimpleName();
        private static final boolean DEBUG = false;

        /**
         * Largest inset seen on each side since the last dismiss.
         */
        private final Rect mFitSystemWindows = new Rect();
        /**
         * Set by onShow so the first layout after a show places the child at the stored point
         * whatever anchorOnUpdate says.
         */
        private boolean mFirstLayoutAfterShow = false;
        private boolean mIsAttachedToWindow = false;

        private static class LayoutParams extends ViewGroup.LayoutParams {
            public int x;
            public int y;
            public PopupDirection direction;
            public boolean anchorOnUpdate;
            public LayoutParams(int width, int height) {
                super(width, height);
            }
        }

        public FullScreenAbsoluteLayout(Context context) {
            super(context);
        }

        /**
         * Tracks attachment with its own flag set from the attach and detach callbacks, so it does
         * not rely on the platform method of the same name, which older API levels lack.
         */
        @SuppressLint("Override")
        public boolean isAttachedToWindow() {
            return mIsAttachedToWindow;
        }

        /**
         * Takes the full spec size for itself and lets the child be at most that size minus the
         * insets; e.g. a 1080 x 1920 spec with insets top 72 and bottom 144 lets the child be up
         * to 1080 x 1704.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int w = MeasureSpec.getSize(widthMeasureSpec);
            final int h = MeasureSpec.getSize(heightMeasureSpec);
            final int availableWidth = w - mFitSystemWindows.left - mFitSystemWindows.right;
            final int availableHeight = h - mFitSystemWindows.top - mFitSystemWindows.bottom;
            if (getChildCount() > 0) {
                final View child = getChildAt(0);
                child.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
            }
            setMeasuredDimension(w, h);
        }

        /**
         * Example for UP with point (500, 800) and a 200 x 100 child: l = 500 - 100 = 400 and t =
         * 800 - 100 = 700, so the child's bottom centre sits on the point. RIGHT keeps l at the
         * point, and NONE puts the top-left corner there.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (getChildCount() == 0) return;
            final View child = getChildAt(0);
            if (child.getVisibility() == GONE) return;
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            int l;
            int t;
            if (mFirstLayoutAfterShow || lp.anchorOnUpdate) {
                l = lp.x;
                t = lp.y;
                switch (lp.direction) {
                    case CENTER:
                    case CENTER_FADE:
                        l -= width / 2;
                        t -= height / 2;
                        break;
                    case UP:
                        l -= width / 2;
                        t -= height;
                        break;
                    case DOWN:
                    case DOWN_FADE:
                        l -= width / 2;
                        break;
                    case LEFT:
                        l -= width;
                        t -= height / 2;
                        break;
                    case RIGHT:
                        t -= height / 2;
                        break;
                    default:
                        break;
                }
            } else {
                l = child.getLeft();
                t = child.getTop();
            }
            // The right or bottom edge is pulled in only when the left or top edge is already in
            // range; e.g. right 1080, l 950, width 200 gives dx 70, so l becomes 880.
            int dx;
            if (l < left) {
                l = left;
            } else if ((dx = l + width - right) > 0) {
                l -= dx;
            }
            int dy;
            if (t < top) {
                t = top;
            } else if ((dy = t + height - bottom) > 0) {
                t -= dy;
            }
            child.layout(l, t, l + width, t + height);
            // Later layouts keep the current position unless anchorOnUpdate is set.
            mFirstLayoutAfterShow = false;
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Keeping the maximum per side means repeated calls never shrink the stored insets;
         * returning true stops the insets being passed on to other views.
         */
        @Override
        protected boolean fitSystemWindows(Rect insets) {
            mFitSystemWindows.left = Math.max(mFitSystemWindows.left, insets.left);
            mFitSystemWindows.top = Math.max(mFitSystemWindows.top, insets.top);
            mFitSystemWindows.right = Math.max(mFitSystemWindows.right, insets.right);
            mFitSystemWindows.bottom = Math.max(mFitSystemWindows.bottom, insets.bottom);
            return true;
        }

        public void onShow() {
            mFirstLayoutAfterShow = true;
        }

        /**
         * Clears the stored insets so the next show collects them afresh.
         */
        public void onDismiss() {
            mFitSystemWindows.setEmpty();
        }

        @Override
        protected void onAttachedToWindow() {
            mIsAttachedToWindow = true;
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            mIsAttachedToWindow = false;
            super.onDetachedFromWindow();
        }
    }

    /**
     * Says where the popup lies relative to its point and which animations it uses; the _FADE
     * variants are placed like CENTER and DOWN but always fade.
     */
    public static enum PopupDirection {
        NONE,
        CENTER,
        UP,
        DOWN,
        LEFT,
        RIGHT,
        CENTER_FADE,
        DOWN_FADE;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Wraps the content view; every touch event for the popup passes through here first, where the
     * interceptor may take it.
     */
    private class PopupViewContainer extends FrameLayout {
        public PopupViewContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            boolean r;
            // The interceptor is called only when set, and a true result skips both the hook and
            // normal dispatch.
            if (mTouchInterceptor != null && mTouchInterceptor.onTouch(this, event)) {
                r = true;
            } else {
                onPopupViewTouched();
                r = super.dispatchTouchEvent(event);
            }
            return r;
        }
    }
}
