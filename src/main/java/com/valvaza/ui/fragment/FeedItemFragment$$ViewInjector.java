/*
 * Binds FeedItemFragment's text view, comment box and comment button by looking up required view
 * ids under the given source view and casting each to its field type, and routes button clicks to
 * onCommentSubmitted; reset nulls the same three fields.
 */
package com.valvaza.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valvaza.R;

public class FeedItemFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FeedItemFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_edit, "field 'commentText'");
    target.commentText = (EditText) view;
    view = finder.findRequiredView(source, R.id.comment_button, "field 'commentButton' and method 'onCommentSubmitted'");
    target.commentButton = (TextView) view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession after one is
    // handled, so a double tap does not call onCommentSubmitted twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCommentSubmitted();
        }
      });
  }

  public static void reset(FeedItemFragment target) {
    target.text = null;
    target.commentText = null;
    target.commentButton = null;
  }
}
