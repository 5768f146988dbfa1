/*
 * Binds a PostFragment's views to its fields and connects click handlers to its methods. inject
 * looks up each required view by id in source, casts it and stores it on target. For each
 * clickable view it also installs a DebouncingOnClickListener that calls postPost, onSocialClicked
 * or cancelPost, and all four share views go to onSocialClicked along with the clicked view. reset
 * clears the stored view fields again, so the fragment may only use them between inject and reset.
 */
package com.valvaza.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valvaza.R;
import com.valvaza.ui.view.AddImagesImageView;
import com.valvaza.ui.view.SocialShareView;

public class PostFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PostFragment target, Object source) {
    View view;
    // findRequiredView fails with the given description text when the id is absent, so the
    // inflated layout must contain every id looked up here.
    view = finder.findRequiredView(source, R.id.add_images_image_view, "field 'mAddImagesImageView'");
    target.mAddImagesImageView = (AddImagesImageView) view;
    view = finder.findRequiredView(source, R.id.select_place, "field 'mPlacePicker'");
    target.mPlacePicker = (Spinner) view;
    view = finder.findRequiredView(source, R.id.post_text, "field 'mPostText'");
    target.mPostText = (EditText) view;
    view = finder.findRequiredView(source, R.id.post_post_button, "field 'mPostButton' and method 'postPost'");
    target.mPostButton = (ImageButton) view;
    // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession, so
    // a fast double tap does not build and queue the same post twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.postPost();
        }
      });
    view = finder.findRequiredView(source, R.id.share_gplus, "field 'mPlusShareView' and method 'onSocialClicked'");
    target.mPlusShareView = (SocialShareView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view p0 is the same share view stored just above. It is cast so that
          // onSocialClicked can read its id and checked state.
          target.onSocialClicked(
            (SocialShareView) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.share_facebook, "field 'mFacebookShareView' and method 'onSocialClicked'");
    target.mFacebookShareView = (SocialShareView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSocialClicked(
            (SocialShareView) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.share_twitter, "field 'mTwitterShareView' and method 'onSocialClicked'");
    target.mTwitterShareView = (SocialShareView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSocialClicked(
            (SocialShareView) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.share_linkedin, "field 'mLinkedinShareView' and method 'onSocialClicked'");
    target.mLinkedinShareView = (SocialShareView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSocialClicked(
            (SocialShareView) p0
          );
        }
      });
    // The delete button gets only a click handler and no field, which is why reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.delete_post_button, "method 'cancelPost'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.cancelPost();
        }
      });
  }

  /**
   * Only the field references are nulled here. The click listeners installed by inject stay on the
   * views themselves.
   */
  public static void reset(PostFragment target) {
    target.mAddImagesImageView = null;
    target.mPlacePicker = null;
    target.mPostText = null;
    target.mPostButton = null;
    target.mPlusShareView = null;
    target.mFacebookShareView = null;
    target.mTwitterShareView = null;
    target.mLinkedinShareView = null;
  }
}
