/*
 * Binds AddImagesImageView to its inflated layout. inject looks up each required view by id in
 * source and assigns it to the matching field on target. It also hooks three buttons to the view's
 * click handlers, and reset clears the view fields again. findRequiredView fails when an id is
 * missing, and its description string names the binding in that error.
 */
package com.valvaza.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valvaza.R;

public class AddImagesImageView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.valvaza.ui.view.AddImagesImageView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.image_pager, "field 'mImagePager'");
        target.mImagePager = (ViewPager) view;
        view = finder.findRequiredView(source, R.id.page_counter, "field 'mPageCounterTextView'");
        target.mPageCounterTextView = (TextView) view;
        // One lookup serves two bindings: the field assignment and the click handler of the remove
        // button.
        view = finder.findRequiredView(source, R.id.remove_image_button, "field 'mRemoveImageButton' and method 'onRemoveImageClick'");
        target.mRemoveImageButton = (ImageButton) view;
        // DebouncingOnClickListener filters rapid repeated clicks before calling doClick. The
        // target is final so each anonymous listener can capture it.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        // The clicked view is cast to ImageButton to match the handler's parameter
                        // type, so the layout view must be an ImageButton or the click fails with
                        // a ClassCastException.
                        target.onRemoveImageClick(
                                (android.widget.ImageButton) p0
                        );
                    }
                });
        // The camera and picker buttons only get click listeners. No field holds them, so reset
        // has nothing of theirs to clear.
        view = finder.findRequiredView(source, R.id.add_from_camera_button, "method 'onAddFromCameraClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onAddFromCameraClick(
                                (android.widget.ImageButton) p0
                        );
                    }
                });
        view = finder.findRequiredView(source, R.id.add_from_picker_button, "method 'onAddFromPickerClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onAddFromPickerClick(
                                (android.widget.ImageButton) p0
                        );
                    }
                });
    }

    /**
     * Only the three injected fields are nulled. The click listeners stay attached to their views.
     */
    public static void reset(com.valvaza.ui.view.AddImagesImageView target) {
        target.mImagePager = null;
        target.mPageCounterTextView = null;
        target.mRemoveImageButton = null;
    }
}
