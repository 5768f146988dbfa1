/*
 * Binds FeedFragment's views from a source by resource id, setting each field to the found view or
 * null. It also routes clicks on the floating action button to the fragment's onFabClicked through
 * a debouncing listener. reset nulls the same five fields so the fragment holds no view references
 * after teardown.
 */
package com.valvaza.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valvaza.R;
import com.melnykov.fab.FloatingActionButton;

public class FeedFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.valvaza.ui.fragment.FeedFragment target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.swipe_refresh_layout);
    target.mRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findOptionalView(source, R.id.list_view);
    target.mListView = (ListView) view;
    view = finder.findOptionalView(source, R.id.fab);
    target.mFab = (FloatingActionButton) view;
    // The listener is attached only when the button exists, because every lookup here is optional
    // and may return null.
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(
            View p0
          ) {
            target.onFabClicked();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.message);
    target.mEmptyFeedMessage = (TextView) view;
    view = finder.findOptionalView(source, R.id.empty);
    target.mEmptyView = view;
  }

  public static void reset(com.valvaza.ui.fragment.FeedFragment target) {
    target.mRefreshLayout = null;
    target.mListView = null;
    target.mFab = null;
    target.mEmptyFeedMessage = null;
    target.mEmptyView = null;
  }
}
