/*
 * Binds the three views of a comment row to a CommentAdapter.ViewHolder and sends taps on the
 * photo and on the name to its userClick method; reset sets the same three fields back to null so
 * the holder no longer references the row's views.
 */
package com.valvaza.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valvaza.R;
import com.valvaza.ui.view.ProfilePhotoView;

public class CommentAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommentAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_image, "field 'userImage' and method 'userClick'");
    target.userImage = (ProfilePhotoView) view;
    // DebouncingOnClickListener passes each accepted tap to doClick, and both the photo and the
    // name listeners call the same userClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.userClick();
      }
    });
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName' and method 'userClick'");
    target.userName = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.userClick();
      }
    });
    // The comment text gets no listener, so tapping the body of a comment does nothing.
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = (TextView) view;
  }

  public static void reset(CommentAdapter.ViewHolder target) {
    target.userImage = null;
    target.userName = null;
    target.text = null;
  }
}
