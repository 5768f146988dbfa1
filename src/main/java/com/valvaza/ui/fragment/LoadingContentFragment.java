/*
 * Base for fragments that show a loading spinner until their content is ready. Both are held in a
 * ViewSwitcher, with the loading view as child 0 and the subclass content as child 1. Subclasses
 * build their content in onCreateContentView and call showLoadingView or showContentView. The
 * chosen child and the loading text are kept in fields and in saved state, so they survive
 * recreation of the view and of the fragment.
 */
package com.valvaza.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.valvaza.R;

public abstract class LoadingContentFragment extends BaseFragment {

    private static final String CURRENT_VIEW_KEY = "current_view";
    private static final String LOADING_TEXT_KEY = "loading_text";

    protected ViewSwitcher mSwitcher;
    protected TextView mLoadingTextView;
    protected ImageView mLoadingProgressView;

    /**
     * 0 means the loading view and 1 the content; it is updated even before the switcher exists,
     * so onCreateView can apply it later.
     */
    private int mCurrentView = 0;
    private String mLoadingText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentView = savedInstanceState.getInt(CURRENT_VIEW_KEY);
            mLoadingText = savedInstanceState.getString(LOADING_TEXT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The switcher is built once per fragment instance. Later onCreateView calls reuse it
        // after detaching it from its old parent, so onCreateContentView runs only once per
        // instance.
        if (mSwitcher == null) {
            //initialize with default values
            View loadingView = inflater.inflate(R.layout.progress_center_with_text, container, false);
            // The progress image's drawable must be an AnimationDrawable for the cast and start
            // call to work.
            mLoadingProgressView = (ImageView) loadingView.findViewById(R.id.progress);
            ((AnimationDrawable)mLoadingProgressView.getDrawable()).start();
            mLoadingTextView = (TextView)  loadingView.findViewById(R.id.progress_text);
            mSwitcher = new ViewSwitcher(getActivity());
            mSwitcher.addView(loadingView);
            mSwitcher.addView(onCreateContentView(inflater, container, savedInstanceState));
        } else if (mSwitcher.getParent() != null) {
            ((ViewGroup)mSwitcher.getParent()).removeView(mSwitcher);
        }
        // Applied after the content child exists: a subclass that calls showContentView inside
        // onCreateContentView finds only the loading child, so the switch takes effect here.
        mSwitcher.setDisplayedChild(mCurrentView);
        mLoadingTextView.setText(mLoadingText);
        return mSwitcher;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_VIEW_KEY, mCurrentView);
        outState.putString(LOADING_TEXT_KEY, mLoadingText);
        super.onSaveInstanceState(outState);
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                            Bundle savedInstanceState);

    public void showLoadingView() {
        mCurrentView = 0;
        if (mSwitcher != null && mSwitcher.getDisplayedChild() == 1) {
            mSwitcher.setDisplayedChild(0);
        }
    }

    public void showContentView() {
        mCurrentView = 1;
        if (mSwitcher != null && mSwitcher.getDisplayedChild() == 0) {
            mSwitcher.setDisplayedChild(1);
        }
    }

    public void setLoadingText(String text) {
        // Kept in a field so onCreateView and saved state can restore it when no text view exists
        // yet.
        mLoadingText = text;
        if (mLoadingTextView != null) {
            mLoadingTextView.setText(text);
        }
    }

    /**
     * Before the view exists this returns false, even when mCurrentView is 0.
     */
    public boolean isShowingLoadingView() {
        if (mSwitcher != null) {
            return mSwitcher.getDisplayedChild() == 0;
        } else {
            return false;
        }
    }

}
