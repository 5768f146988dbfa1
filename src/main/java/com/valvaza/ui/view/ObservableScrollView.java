/*
 * A ScrollView that passes on each scroll change as the difference from the previous position; for
 * example, scrolling from y 100 to 130 reports deltaY 30. Only one listener is kept, so setting
 * another replaces it and null stops the reports.
 */
package com.valvaza.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change, as the distance moved, to one listener.
 */
public class ObservableScrollView extends ScrollView {
    private OnScrollListener mOnScrollListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(l - oldl, t - oldt);
        }
    }

    public interface OnScrollListener {
        void onScrollChanged(float deltaX, float deltaY);
    }
}
