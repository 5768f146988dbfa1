/*
 * Provides an image picker strip: a ViewPager pages through the chosen image Uris and shows one
 * placeholder page while none exist. A page counter and a remove button appear only when there is
 * at least one image. Taps on the camera, picker and remove buttons are forwarded to listeners
 * that callers set, and callers then respond through addImage and deleteImage. Every data change
 * rebuilds the pager's pages and refreshes the counter through updateUi.
 */
package com.valvaza.ui.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.common.collect.Lists;
import com.valvaza.R;

import java.util.List;

public class AddImagesImageView extends LinearLayout {
	private static final String TAG = AddImagesImageView.class.getSimpleName();

	/**
	 * These three fields are filled by ButterKnife.inject in onFinishInflate, so they are null
	 * until inflation finishes.
	 */
	@InjectView(R.id.image_pager) ViewPager mImagePager;
	@InjectView(R.id.page_counter) TextView mPageCounterTextView;
	@InjectView(R.id.remove_image_button) ImageButton mRemoveImageButton;

	private ImagePageAdapter mAdapter;

	/**
	 * May stay null; the click handlers check for null before forwarding.
	 */
	private OnClickListener mOnCameraImageClickListener;
	private OnClickListener mOnGalleryImageClickListener;
	private OnClickListener mOnRemoveImageClickListener;

	public AddImagesImageView(Context context) {
		super(context, null);
	}

	public AddImagesImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public AddImagesImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Views must be injected before mImagePager is used below.
		ButterKnife.inject(this);

		mAdapter = new ImagePageAdapter();
		mImagePager.setAdapter(mAdapter);
		// Keeps the counter text in step with the page the user swipes to.
		mImagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateUi();
			}
		});
	}

	public void setOnCameraImageClickListener(OnClickListener onCameraImageClickListener) {
		mOnCameraImageClickListener = onCameraImageClickListener;
	}
	
	public void setOnGalleryImageClickListener(OnClickListener onGalleryImageClickListener) {
		mOnGalleryImageClickListener = onGalleryImageClickListener;
	}

	public void setOnRemoveImageClickListener(OnClickListener onRemoveImageClickListener) {
		mOnRemoveImageClickListener = onRemoveImageClickListener;
	}

	/**
	 * Only forwards the tap; adding an image is left to the listener, which is expected to call
	 * addImage.
	 */
	@OnClick(R.id.add_from_camera_button) void onAddFromCameraClick(ImageButton imageButton) {
		if (mOnCameraImageClickListener != null) {
			mOnCameraImageClickListener.onClick(imageButton);
		}
	}
	
	@OnClick(R.id.add_from_picker_button) void onAddFromPickerClick(ImageButton imageButton) {
		if (mOnGalleryImageClickListener != null) {
			mOnGalleryImageClickListener.onClick(imageButton);
		}
	}

	@OnClick(R.id.remove_image_button) void onRemoveImageClick(ImageButton imageButton) {
		if (mOnRemoveImageClickListener != null) {
			mOnRemoveImageClickListener.onClick(imageButton);
		}
	}

	public Uri getCurrentImage() {
		int currItemIdx = mImagePager.getCurrentItem();
		// While the list is empty the pager still shows the placeholder at index 0, which has no
		// entry in mDataProvider, so null is returned for it.
		return currItemIdx < 0 || currItemIdx >= mAdapter.mDataProvider.size() ? null : mAdapter.mDataProvider.get(currItemIdx);
	}

	/**
	 * Jumps to the new last page. If imagePath is null, addDataItem ignores it but the pager still
	 * moves to the last page.
	 */
	public void addImage(Uri imagePath) {
		mAdapter.addDataItem(imagePath);
		mImagePager.setCurrentItem(mAdapter.getCount() - 1, true);
	}

	public void deleteImage(Uri imagePath) {
		// The index is read before removal because removeDataItem rebuilds the adapter.
		int currItemIdx = mImagePager.getCurrentItem();
		mAdapter.removeDataItem(imagePath);
		
		int lastIdx = mAdapter.getCount() - 1;
		// The pager stays on the same index unless that index no longer exists. For example, with
		// 3 images and index 2 showing, a delete leaves a count of 2 and lastIdx 1, so page 1 is
		// selected. At index 0, page 0 is kept. Removing the only image leaves the placeholder, so
		// lastIdx is 0.
		mImagePager.setCurrentItem(lastIdx <= currItemIdx ? lastIdx : currItemIdx, true);
	}

	private void updateUi() {
		int size = mAdapter.mDataProvider.size();
		if (size > 0) {
			mRemoveImageButton.setVisibility(View.VISIBLE);
			mPageCounterTextView.setVisibility(View.VISIBLE);
			// The display is one-based. For example, page index 1 of 3 images shows "2/3".
			mPageCounterTextView.setText((mImagePager.getCurrentItem()+1) + "/" + size);
		} else {
			mRemoveImageButton.setVisibility(View.INVISIBLE);
			mPageCounterTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Pages a list of Uris, substituting one placeholder page when the list is empty.
	 */
	private class ImagePageAdapter extends PagerAdapter {
		private final List<Uri> mDataProvider = Lists.newArrayList();

		public void addDataItem(Uri data) {
			if (data != null) {
				// Detaching and reattaching the adapter makes the pager drop and recreate every
				// page. Without this, the placeholder page would not be swapped for a real image,
				// because the count stays 1 in both cases.
				mImagePager.setAdapter(null);
				mDataProvider.add(data);
				mImagePager.setAdapter(mAdapter);
				updateUi();
			}
		}

		public void removeDataItem(Uri data) {
			if (data != null) {
				mImagePager.setAdapter(null);
				// List.remove deletes only the first equal Uri, and a Uri that is not in the list
				// changes nothing.
				mDataProvider.remove(data);
				mImagePager.setAdapter(mAdapter);
				updateUi();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER);

			Uri dataObj;
			if (mDataProvider.size() == 0) { // instantiate a placeholder image
				dataObj = null; // associate a null data item
				Glide.with(getContext())
					.load(R.drawable.ic_photo_holder)
					.centerCrop()
					.into(image);
			} else {
				dataObj = mDataProvider.get(position); // associate a real data item

				Glide.with(getContext())
					.load(dataObj)
					.centerCrop()
					.into(image);
			}

			collection.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The returned key pairs the data item with its view; isViewFromObject and destroyItem
			// unwrap it.
			return new PagerObj(dataObj, image);
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object obj) {
			if (!(obj instanceof PagerObj)) {
				// Only keys produced by instantiateItem are accepted.
				throw new IllegalArgumentException("Invalid object type");
			}

			PagerObj pagerObj = (PagerObj)obj;
			collection.removeView(pagerObj.view);
		}

		@Override
		public int getCount() {
			int size = mDataProvider.size();
			return size == 0 ? 1 : size; // show a placeholder if no images are available
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			if (!(obj instanceof PagerObj)) {
				throw new IllegalArgumentException("Invalid object type");
			}

			return ((PagerObj)obj).view == view;
		}

		/**
		 * Page key: data is null for the placeholder page.
		 */
		private class PagerObj {
			Uri data;
			View view;

			private PagerObj(Uri uri, ImageView imageView) {
				data = uri;
				view = imageView;
			}
		}
	};
}
