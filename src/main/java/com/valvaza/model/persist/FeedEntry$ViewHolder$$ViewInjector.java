/*
 * Binds the views of one feed row to a FeedEntry.ViewHolder and routes their clicks to the
 * holder's methods. inject looks up each view by id in source through the Finder, casts it to the
 * field's type, and attaches a listener that calls the matching holder method. reset nulls the
 * view fields so the holder stops referencing the layout.
 */
package com.valvaza.model.persist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valvaza.R;
import com.valvaza.ui.view.ProfilePhotoView;
import com.zennerix.patchworklayout.PatchworkLayout;

// Generated code from Butter Knife. Do not modify!
public class FeedEntry$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FeedEntry.ViewHolder target, Object source) {
    View view;
    // The description string names the field and method that depend on this id, so a missing view
    // can be reported against them.
    view = finder.findRequiredView(source, R.id.user_image, "field 'userImage' and method 'pictureUserPage'");
    target.userImage = (ProfilePhotoView) view;
    // The debouncing listener keeps a quick double tap from calling the holder method twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.pictureUserPage();
        }
      });
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName' and method 'nameUserPage'");
    target.userName = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.nameUserPage();
        }
      });
    view = finder.findRequiredView(source, R.id.place_text, "field 'placeText'");
    target.placeText = (TextView) view;
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = (TextView) view;
    view = finder.findRequiredView(source, R.id.feed_photo_patches, "field 'patches'");
    target.patches = (PatchworkLayout) view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = (TextView) view;
    view = finder.findRequiredView(source, R.id.like_number, "field 'numLikes'");
    target.numLikes = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_number, "field 'numComments'");
    target.numComments = (TextView) view;
    view = finder.findRequiredView(source, R.id.like_icon, "field 'likeIcon'");
    target.likeIcon = (ImageView) view;
    // The comment button has no field on the holder, so only its listener is attached and the
    // looked-up view is then dropped.
    view = finder.findRequiredView(source, R.id.btn_comment, "method 'comment'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.comment();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_like, "method 'like'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.like();
        }
      });
    view = finder.findRequiredView(source, R.id.place, "method 'place'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.place();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_overflow, "method 'showOverflowDialog'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view is passed through so the overflow popup can anchor to it.
          target.showOverflowDialog(p0);
        }
      });
    // findOptionalView returns null when the layout has no content_view, so the row-click listener
    // is attached only for layouts that include it.
    view = finder.findOptionalView(source, R.id.content_view);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.onClick(p0);
          }
        });
    }
  }

  /**
   * Only views held in fields are cleared; listener-only buttons keep their listeners because the
   * holder holds no reference to them.
   */
  public static void reset(FeedEntry.ViewHolder target) {
    target.userImage = null;
    target.userName = null;
    target.placeText = null;
    target.time = null;
    target.patches = null;
    target.text = null;
    target.numLikes = null;
    target.numComments = null;
    target.likeIcon = null;
  }
}
