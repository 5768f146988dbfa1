/*
 * Lays out a detail screen where a scroll view moves a sticky header over a parallaxed image area.
 * forceRelayout sizes the parallax area and header placeholder once before a draw. onScrollChanged
 * then translates the header to follow the placeholder until it pins at the top, and it moves the
 * parallaxed view at half speed. dispatchTouchEvent routes gestures that start above the header to
 * the parallaxed view. Single taps are turned into animated scrolls by animateToEndPosition, which
 * derives the scroll target and duration from the header's current y.
 */
package com.valvaza.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valvaza.R;

/**
 * A special layout which:
 * - parallaxes the current height by scrolling slow
 * - has a sticky header
 */
public class ParallaxInfoDetails extends FrameLayout implements ObservableScrollView.OnScrollListener {
	/**
	 * Base duration in milliseconds for an animation that covers a distance equal to its target
	 * position; shorter moves are scaled down.
	 */
	public static long ANIM_DURATION = 500;

	private GestureDetector mGestureDetector;

	private ObservableScrollView mObservableScrollView;
	private View mPlaceholderView;
	private View mStickyView;
	private View mParallaxedView;
	private View mParallaxedPortView;

	/**
	 * Set on each single-pointer ACTION_DOWN and held for the rest of that gesture.
	 */
	private boolean mIsInParallax = false;
	/**
	 * Tracks the last pinned state so the header background changes only on transitions.
	 */
	private boolean mIsHeaderStuck = false;
	private OnClickListener mOnClickListener;

	public ParallaxInfoDetails(Context context) {
		this(context, null);
	}

	public ParallaxInfoDetails(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ParallaxInfoDetails(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnStickyHeaderScrollChangedListener mStickyScrollListener;

	public OnStickyHeaderScrollChangedListener getStickyScrollListener(){
		return mStickyScrollListener;
	}

	public void setStickyScrollListener(OnStickyHeaderScrollChangedListener stickyScrollListener){
		mStickyScrollListener = stickyScrollListener;
	}
	
	public void setStickHeaderClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
		// The cast requires the scroll_view child to be an ObservableScrollView.
		mObservableScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
		mPlaceholderView = findViewById(R.id.placeholder);
		mStickyView = findViewById(R.id.sticky_view);
		mParallaxedView = findViewById(R.id.parallaxed_view);
		mParallaxedPortView = findViewById(R.id.parallax_port);

		forceRelayout();
		mObservableScrollView.setOnScrollListener(this);

		// Runs after each layout pass so the header and parallax offsets are recomputed even
		// without a scroll.
		mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ParallaxInfoDetails.this.onScrollChanged(0, 0);
			}
		});
	}

	public void forceRelayout(){
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// One-shot: removing itself keeps the sizing from repeating every frame.
				getViewTreeObserver().removeOnPreDrawListener(this);
				
				// The parallax area fills the height left over by the header. For example, a view
				// 1200 tall with a header 200 tall gives 1000.
				int parallaxedPortHeight = getHeight() - mStickyView.getHeight();
				mParallaxedPortView.setLayoutParams(new LinearLayout.LayoutParams(getWidth(), parallaxedPortHeight));
				mParallaxedView.setLayoutParams(new FrameLayout.LayoutParams(getWidth(), parallaxedPortHeight));

				ViewGroup.LayoutParams params = mPlaceholderView.getLayoutParams();
				// The placeholder reserves the header's height inside the scroll content so the
				// header has a spot to track.
				params.height = mStickyView.getHeight();
				mPlaceholderView.setLayoutParams(params);

				mObservableScrollView.setScrollY((int)mStickyView.getY() / 2);
				
				// Returning false cancels this draw pass so the next frame uses the new sizes.
				return false;
			}
		});
	}

	@Override
	public void onScrollChanged(float deltaX, float deltaY) {
		// The header follows the placeholder upward and pins at 0. For example, placeholder top
		// 800 and scrollY 300 give 500, while scrollY 900 gives 0, so it is stuck.
		float yTranslation = Math.max(0, mPlaceholderView.getTop() - mObservableScrollView.getScrollY());

		if (yTranslation == 0){
			if(!mIsHeaderStuck) {
				mStickyView.setBackgroundResource(R.drawable.alpha_shadow);
			}
			
			mIsHeaderStuck = true;
		} else {
			if(mIsHeaderStuck) {
				mStickyView.setBackgroundColor(getResources().getColor(R.color.background_light));
			}
			
			mIsHeaderStuck = false;
		}

		mStickyView.setTranslationY(yTranslation);

		//send sticky view to the listener
		if(mStickyScrollListener != null){
			mStickyScrollListener.onStickyHeaderScrollChanged(mStickyView, deltaY);
		}

		// For example, 500 − 800 gives −300, so the parallaxed view moves by −150 (half speed)
		// unless its top would still be below 0.
		yTranslation -= mParallaxedView.getHeight();
		if (mParallaxedView.getTop() + yTranslation > 0) {
			yTranslation = 0;
		} else {
			yTranslation = yTranslation / 2;
		}

		mParallaxedView.setTranslationY(yTranslation);
	}

	/**
	 * Moves the sticky header to the specified end position. If this is not the current position the view will scroll to provide
	 * the illusion it is actually moving there.
	 */
	private void animateToEndPosition(float targetEndPosition) {
		// Scrolling by the header's offset from the target brings the header to the target.
		int delta = (int) (mStickyView.getY() - targetEndPosition); // pixels
		int scrollDist = mObservableScrollView.getScrollY() + delta;
		// Equals |delta| / target for a positive target. For example, y 900 and target 600 give
		// delta 300, ratio 0.5, and a 250 ms animation scrolling to scrollY + 300.
		float scrollRatio = Math.signum(delta) * (delta / targetEndPosition); // distance to travel relative to the target position

		// Animates the scroll view's scrollY property; each step triggers onScrollChanged, which
		// moves the header.
		ObjectAnimator anim = ObjectAnimator.ofInt(mObservableScrollView, "scrollY", scrollDist);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration((long) (ANIM_DURATION * scrollRatio));
		anim.start();
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// nav title/big image parallax scrolling
			if (isAboveStickyHeader(e.getY())) {
				animateToEndPosition(mParallaxedPortView.getHeight());
			} else if (isInStickyHeader(e.getY())) {
				handleHeaderTap();
			} else if (isBelowStickyHeader(e.getY())) {
			}

			return super.onSingleTapConfirmed(e);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports a handled gesture, the event becomes a cancel so children stop
		// tracking it.
		if (mGestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		boolean isConsumed;
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN && ev.getPointerCount() == 1) {
			mIsInParallax = isAboveStickyHeader(ev.getY()); // begin the parallax effect if the touch event took place in the parallax region
		}

		if (mIsInParallax) {
			// Shifts the coordinates by the view's current translation so they land on its
			// content.
			ev.offsetLocation(0, -mParallaxedView.getTranslationY());
			mParallaxedView.dispatchTouchEvent(ev);

			isConsumed = true;
		} else {
			isConsumed = super.dispatchTouchEvent(ev);
		}

		return isConsumed;
	}

	private boolean isAboveStickyHeader(float y) {
		return y < mStickyView.getY();
	}

	private boolean isInStickyHeader(float y) {
		// Both edges are inclusive, so the other two checks use strict comparisons.
		return y >= mStickyView.getY() && y <= mStickyView.getY() + mStickyView.getHeight();
	}

	private boolean isBelowStickyHeader(float y) {
		return y > mStickyView.getY() + mStickyView.getHeight();
	}

	private void handleHeaderTap() { // animate the sticky header to the page middle, or to the parallax port height if it is already there
		float targetEndPosition;
		// The middle uses integer division. This branch is taken for any y other than exactly half
		// the height, for example y 400 with height 1201 targets 600.
		if (mStickyView.getY() > getHeight() / 2 || mStickyView.getY() < getHeight() / 2) { // move the header to the page middle
			targetEndPosition = getHeight() / 2;
		} else { // header already in the middle
			targetEndPosition = mParallaxedPortView.getHeight();
		}

		// The listener is notified before the animation starts.
		if (mOnClickListener != null) {
			mOnClickListener.onClick(mStickyView);
		}

		animateToEndPosition(targetEndPosition);
	}

	/**
	 * Receives the header view and the scroll's deltaY after each scroll update.
	 */
	public interface OnStickyHeaderScrollChangedListener {
		/**
		 * Called whenever the contents' scroll position changes.
		 */
		void onStickyHeaderScrollChanged(View view, float y);
	}
}
