/*
 * An image that acts as a checkable toggle tied to a SocialNetwork. Its own click listener,
 * installed on the parent class, runs any external click listener, flips the checked state and
 * then notifies the checked-change listener. Each state change recolours the image. Checked uses
 * the checkedColor attribute at full alpha, unchecked uses dark grey at 0.6, and disabled lowers
 * the alpha to 0.26 whatever the checked state.
 */
package com.valvaza.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.github.gorbin.asne.core.SocialNetwork;
import com.valvaza.R;

public class SocialShareView extends ImageView {

    private static final float UNCHECKED_ALPHA = 0.6f;
    private static final float DISABLED_ALPHA = 0.26f;
    private static final float ENABLED_ALPHA = 1.0f;
    private static final int UNCHECKED_COLOR = Color.parseColor("#333333");

    private SocialNetwork mSocialNetwork;
	private View.OnClickListener mExternalClickListener;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private int mCheckedColor;
    private boolean mPermanentDisabled = false;
    private boolean mChecked = false;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SocialShareView sharedView, boolean checked);
    }

    /**
     * The external listener runs before the toggle, so isChecked() inside it still returns the old
     * state; the checked-change listener sees the new one.
     */
    private final View.OnClickListener mClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (null != mExternalClickListener) {
				mExternalClickListener.onClick(v);
			}

            SocialShareView.this.toggleState();

            if (null != mOnCheckedChangeListener) {
                mOnCheckedChangeListener.onCheckedChanged(SocialShareView.this, isChecked());
            }
		}
	};

    public SocialShareView(Context context) {
        this(context, null);
    }

	public SocialShareView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SocialShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Calls the parent directly because the override below only stores the external listener.
		super.setOnClickListener(mClickListner);

        /*
         * Read the checked color from the first styleable attribute
         */
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SocialShareView, defStyle, 0);
        // The default is black.
        mCheckedColor = attributes.getColor(R.styleable.SocialShareView_checkedColor, Color.BLACK);

        // Releases the TypedArray once the colour has been read.
        attributes.recycle();

        updateColorState();
	}

	/**
	 * Apply a alpha and color filter to the image view
	 */
    private void updateColorState() {
        if (mChecked) {
			setColorFilter(mCheckedColor);
			setAlpha(ENABLED_ALPHA);
		} else {
			setColorFilter(UNCHECKED_COLOR);
			setAlpha(UNCHECKED_ALPHA);
		}
        // Checked after the branch so the disabled alpha wins; the colour filter still follows the
        // checked state.
        if (!isEnabled()) {
            setAlpha(DISABLED_ALPHA);
        }
	}

	public SocialNetwork getSocialNetwork() {
		return mSocialNetwork;
	}

	public void setSocialNetwork(SocialNetwork mSocialNetwork) {
		this.mSocialNetwork = mSocialNetwork;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mExternalClickListener = l;
	}

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        mOnCheckedChangeListener = l;
    }

    public boolean isChecked() {
		return mChecked;
	}

    public void setChecked(boolean checked) {
        mChecked = checked;
        updateColorState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The view is enabled only when asked to be and mPermanentDisabled is false; the refresh
        // then applies or lifts the disabled alpha.
        super.setEnabled(enabled && !mPermanentDisabled);
        updateColorState();
    }

    public int getCheckedColor() {
        return mCheckedColor;
    }

    public void setCheckedColor(int checkedColor) {
        // Does not redraw; the new colour shows at the next change to the checked or enabled
        // state.
        mCheckedColor = checkedColor;
    }

    public void toggleState() {
        // Unlike a click, neither this method nor setChecked notifies the checked-change listener.
        mChecked = !mChecked;
        updateColorState();
    }
}
