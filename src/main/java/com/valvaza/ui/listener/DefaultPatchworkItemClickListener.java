/*
 * Opens the image viewer over all of the layout's images, starting at the tapped one. A normal
 * tile opens it in single view; the ellipsis tile opens it with single view off.
 * setDefaultListener is the only way to create an instance, and it registers that one instance for
 * both callbacks. The activity is held weakly, so clicks that arrive after it has been collected
 * do nothing.
 */
package com.valvaza.ui.listener;

import android.app.Activity;

import com.google.common.collect.Lists;
import com.valvaza.R;
import com.valvaza.ui.activity.ImageViewerActivity;
import com.zennerix.patchworklayout.PatchView;
import com.zennerix.patchworklayout.PatchworkLayout;

import java.lang.ref.WeakReference;

public class DefaultPatchworkItemClickListener implements PatchworkLayout.OnItemClickListener,
		PatchworkLayout.OnEllipsisItemClickListener {

	private WeakReference<Activity> mActivity;

	private DefaultPatchworkItemClickListener(Activity launchingActivity) {
		mActivity = new WeakReference<Activity>(launchingActivity);
	}

	public static void setDefaultListener(PatchworkLayout layout, Activity launchingActivity) {
		DefaultPatchworkItemClickListener listener =
				new DefaultPatchworkItemClickListener(launchingActivity);

		layout.setOnItemClickListener(listener);
		layout.setOnEllipsisClickListener(listener);
	}

	@Override
	public void onItemClick(PatchworkLayout parent, PatchView view , int imageNum, String path) {
		Activity activity = mActivity.get();
		if (activity != null) {
			// setUris receives a fresh Guava ArrayList built from the layout's images.
			activity.startActivity(ImageViewerActivity.ImageViewerActivityBundleBuilder.newBuilder()
					.setSingleView(true)
					.setUris(Lists.newArrayList(parent.getImages()))
					.setStartingIndex(imageNum - 1)
					.buildIntent(activity));
			// Fades the viewer in, and the 0 means the current activity plays no exit animation.
			activity.overridePendingTransition(R.anim.fade_in, 0);
		}
	}

	@Override
	public void onEllipsisItemClick(PatchworkLayout parent, PatchView view , int imageNum,
									String path) {

		Activity activity = mActivity.get();
		if (activity != null) {
			// Same as onItemClick except that single view is off.
			activity.startActivity(ImageViewerActivity.ImageViewerActivityBundleBuilder.newBuilder()
					.setSingleView(false)
					.setUris(Lists.newArrayList(parent.getImages()))
					.setStartingIndex(imageNum - 1)
					.buildIntent(activity));
			activity.overridePendingTransition(R.anim.fade_in, 0);
		}
	}
}
