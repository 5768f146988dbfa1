/*
 * Binds the views of an inflated place-details layout to fields of a PlaceDetailsFragment and
 * connects their tap and long-press events to its handler methods. inject must run after the
 * layout exists and before the fragment touches any bound field; PlaceDetailsFragment reaches it
 * through ButterKnife.inject right after inflating. Each lookup goes through the given Finder
 * against the given source, so the same code serves whatever root the caller passes. reset clears
 * the thirteen field references but leaves the listeners attached to the views.
 */
package com.valvaza.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.maps.MapView;
import com.valvaza.R;
import com.melnykov.fab.FloatingActionButton;

public class PlaceDetailsFragment$$ViewInjector {
  /**
   * findRequiredView fails, quoting the description string in its message, when the id is absent
   * from source, so a layout missing any of these ids stops injection there instead of leaving a
   * null field. Each cast assumes the layout declares the matching widget type.
   */
  public static void inject(ButterKnife.Finder finder, final PlaceDetailsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map, "field 'mMapView'");
    target.mMapView = (MapView) view;
    view = finder.findRequiredView(source, R.id.images, "field 'mImages'");
    target.mImages = view;
    view = finder.findRequiredView(source, R.id.valvaZa, "field 'mIgbButton' and method 'onIgbClick'");
    target.mIgbButton = view;
    // Tap handlers go through ButterKnife's debouncing listener, which ignores extra clicks
    // arriving in quick succession, so a double tap runs the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onIgbClick();
        }
      });
    // This view has no listener, so it is cast and stored in one step without going through the
    // view variable.
    target.mIgbPercent = (TextView) finder.findRequiredView(source, R.id.valvaZaPercent, "field 'mIgbPercent'");
    view = finder.findRequiredView(source, R.id.post, "field 'mPostButton' and method 'onPostClick'");
    target.mPostButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPostClick();
        }
      });
    view = finder.findRequiredView(source, R.id.expand_collapse, "field 'mExpandCollapse' and method 'onExpandCollapse'");
    target.mExpandCollapse = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onExpandCollapse();
        }
      });
    view = finder.findRequiredView(source, R.id.more_info, "field 'mMoreInfo'");
    target.mMoreInfo = view;
    view = finder.findRequiredView(source, R.id.bucketList, "field 'mBucketList' and method 'onGoBackChecked'");
    target.mBucketList = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onGoBackChecked();
        }
      });
    // Phone, address, link and hours each get a plain, undebounced long-click listener that passes
    // the view, cast to TextView, to the one shared onLongClick; its return value decides whether
    // the long press is consumed.
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone', method 'onPhoneClick', and method 'onLongClick'");
    target.mPhone = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPhoneClick();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.onLongClick((android.widget.TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress', method 'onAddressClick', and method 'onLongClick'");
    target.mAddress = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddressClick();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.onLongClick((android.widget.TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.link, "field 'mLink', method 'onLinkClick', and method 'onLongClick'");
    target.mLink = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLinkClick();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.onLongClick((android.widget.TextView) p0);
        }
      });
    // Hours gets only the long-press copy action and no tap handler.
    view = finder.findRequiredView(source, R.id.hours, "field 'mHours' and method 'onLongClick'");
    target.mHours = (TextView) view;
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.onLongClick((android.widget.TextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rate, "field 'mFab' and method 'onRateClick'");
    target.mFab = (FloatingActionButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRateClick();
        }
      });
    // The directions view is looked up only to attach its tap handler; no field keeps it, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.directions, "method 'onDirectionClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onDirectionClick();
        }
      });
  }

  /**
   * Drops the fragment's references to every bound view; the listeners stay on the views and still
   * reference target.
   */
  public static void reset(PlaceDetailsFragment target) {
    target.mMapView = null;
    target.mImages = null;
    target.mIgbButton = null;
    target.mIgbPercent = null;
    target.mPostButton = null;
    target.mExpandCollapse = null;
    target.mMoreInfo = null;
    target.mBucketList = null;
    target.mPhone = null;
    target.mAddress = null;
    target.mLink = null;
    target.mHours = null;
    target.mFab = null;
  }
}
