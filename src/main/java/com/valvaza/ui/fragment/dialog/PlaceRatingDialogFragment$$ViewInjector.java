/*
 * Binds the rating dialog's views from an inflated layout into the fragment's package-visible
 * fields and wires the accept and cancel clicks to its methods; reset clears those fields again so
 * the fragment no longer holds the views.
 */
package com.valvaza.ui.fragment.dialog;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valvaza.R;

public class PlaceRatingDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.valvaza.ui.fragment.dialog.PlaceRatingDialogFragment target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, and the quoted text names the
    // field or method in that failure message.
    view = finder.findRequiredView(source, R.id.rating_stars, "field 'mRatingBar'");
    target.mRatingBar = (RatingBar) view;
    view = finder.findRequiredView(source, R.id.rating_radio_group, "field 'mButtonGroup'");
    target.mButtonGroup = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.rating_radio_yes, "field 'mYesButton'");
    target.mYesButton = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.rating_radio_no, "field 'mNoButton'");
    target.mNoButton = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.accept, "field 'mAcceptButton' and method 'acceptRating'");
    target.mAcceptButton = (TextView) view;
    // The debouncing listener drops a second click that arrives before the first is handled, which
    // guards against posting the rating twice from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.acceptRating();
      }
    });
    // Cancel has only a click binding and no field holds its view, which is why reset leaves it
    // alone.
    view = finder.findRequiredView(source, R.id.cancel, "method 'cancelDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.cancelDialog();
      }
    });
  }

  /**
   * Only the field references are nulled; the click listeners set in inject stay attached to the
   * views.
   */
  public static void reset(com.valvaza.ui.fragment.dialog.PlaceRatingDialogFragment target) {
    target.mRatingBar = null;
    target.mButtonGroup = null;
    target.mYesButton = null;
    target.mNoButton = null;
    target.mAcceptButton = null;
  }
}
