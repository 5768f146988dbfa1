/*
 * Fills a LinearLayout with views built by an Adapter, showing at most the first five items, each
 * with a bottom margin of the base padding dimension, or an empty view when the adapter has no
 * items. A DataSetObserver rebuilds the rows on every change. It is registered by setAdapter,
 * unregistered on detach, and registered again on reattach with a rebuild to catch up.
 */
package com.valvaza.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.valvaza.R;

public class AdaptableLinearLayout extends LinearLayout {

    private Adapter mAdapter;
    private View mEmptyView;
    private InnerDataSetObserver mObserver;
    /**
     * Tracks registration so the observer is neither registered twice nor unregistered when it is
     * not registered.
     */
    private boolean mObserverRegistered;

    public AdaptableLinearLayout(Context context) {
        this(context, null);
    }

    public AdaptableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mObserver = new InnerDataSetObserver();
    }

    /**
     * The adapter must be non-null. Children are cleared and rebuilt from it, and a previous
     * adapter is no longer observed.
     */
    public void setAdapter(Adapter adapter) {
        if (mObserverRegistered) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        mObserverRegistered = true;
        removeAllViews();
        updateChildren(mAdapter);
    }

    public void setEmptyView(View v) {
        mEmptyView = v;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observes the adapter again after a detach, and catches up with changes made meanwhile.
        if (mAdapter != null && !mObserverRegistered) {
            mAdapter.registerDataSetObserver(mObserver);
            mObserverRegistered = true;
            updateChildren(mAdapter);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (mObserverRegistered) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mObserverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    private void updateChildren(Adapter adapter) {
        // The empty view and the rows of items no longer in the adapter are dropped first.
        int shownCount = adapter == null ? 0 : Math.min(adapter.getCount(), 5);
        removeView(mEmptyView);
        if (getChildCount() > shownCount) {
            removeViews(shownCount, getChildCount() - shownCount);
        }
        if (adapter != null && adapter.getCount() > 0) {
            int adapterCount = adapter.getCount();
            int itemSpacing = (int) getResources().getDimension(R.dimen.base_padding);
            // Rows already present are handed to getView as the view to reuse and stay in place; a
            // returned view is added only at indexes that have no child yet.
            for (int i = 0; i < adapterCount && i < 5; i++) {
                View childView = getChildAt(i);
                View newView = adapter.getView(i, childView, this);

                if (childView == null) {
                    // The cast needs getView to give the view LinearLayout params, e.g. by
                    // inflating with this layout as parent without attaching.
                    LayoutParams lp = (LayoutParams) newView.getLayoutParams();
                    lp.setMargins(0, 0, 0, itemSpacing);
                    addView(newView, i, lp);
                }
            }
        } else if (mEmptyView != null) {
            addView(mEmptyView);
        }
    }

    /**
     * Both callbacks rebuild the same way, from the current adapter.
     */
    private class InnerDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            updateChildren(mAdapter);
        }

        @Override
        public void onInvalidated() {
            updateChildren(mAdapter);
        }
    }
}
