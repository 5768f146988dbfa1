/*
 * Displays a read-only pager of images given as Uris or URL strings, with a placeholder page while
 * empty and a "current/total" counter. addImageWithUrl keeps a set of ids already seen so each id
 * is shown once, and removeAllImages clears both that set and the list. The adapter tracks one
 * view per position and rebuilds all pages with forcePageReRender only when switching between the
 * placeholder and real images.
 */
package com.valvaza.ui.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.valvaza.R;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageViewPager extends RelativeLayout {
	private static final String TAG = ImageViewPager.class.getSimpleName();

	@InjectView(R.id.image_pager) ViewPager mImagePager;
	@InjectView(R.id.page_counter) TextView mPageCounterTextView;

	private ImagePageAdapter mAdapter;
	/**
	 * Ids already added through addImageWithUrl; cleared by removeAllImages.
	 */
	private Set<String> mKinveyImageIds;

	public ImageViewPager(Context context) {
		super(context, null);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ImageViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		ButterKnife.inject(this);

		mAdapter = new ImagePageAdapter();
		mImagePager.setAdapter(mAdapter);
		mImagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateUi();
			}
		});
		mKinveyImageIds = new HashSet<>();
	}

	public Uri getCurrentImage() {
		int currItemIdx = mImagePager.getCurrentItem();
		// The placeholder page shown while empty has no entry in mDataProvider.
		return currItemIdx < 0 || currItemIdx >= mAdapter.mDataProvider.size() ? null : mAdapter.mDataProvider.get(currItemIdx);
	}

	public void addImage(String imageUrl) {
		// The string is parsed as a Uri, so an id passed by addImageWithUrl is loaded as a Uri.
		mAdapter.addDataItem(Uri.parse(imageUrl));
        mAdapter.notifyDataSetChanged();
		// Selects the newest page after each addition.
		mImagePager.setCurrentItem(mAdapter.getCount() - 1, true);
	}

	public void addImage(Uri imagePath) {
		mAdapter.addDataItem(imagePath);
        mAdapter.notifyDataSetChanged();
		mImagePager.setCurrentItem(mAdapter.getCount() - 1, true);
	}

	public void addImageWithUrl(String imageId) {
		// Set.add returns false for a duplicate, so repeated ids are skipped and null ids are
		// ignored.
		if (imageId != null && mKinveyImageIds.add(imageId)) { // process unique new images only
			addImage(imageId);
		}
	}

	/**
	 * The array must not be null; its null elements are skipped by addImageWithUrl.
	 */
	public void addImagesWithUrls(String[] kinveyImageIds) {
		for(int i=0; i<kinveyImageIds.length; i++) {
			addImageWithUrl(kinveyImageIds[i]);
		}
	}

	public void removeAllImages() {
		mKinveyImageIds.clear();
		mAdapter.removeAll();
	}

	/**
	 * Setting the adapter again makes ViewPager discard and reinstantiate its pages.
	 */
	private void forcePageReRender() {
		mImagePager.setAdapter(mAdapter);
	}

	private void updateUi() {
		int size = mAdapter.mDataProvider.size();
		if (size > 0) {
			mPageCounterTextView.setVisibility(View.VISIBLE);
			mPageCounterTextView.setText((mImagePager.getCurrentItem()+1) + "/" + size);
		} else {
			mPageCounterTextView.setVisibility(View.INVISIBLE);
		}
	}

	private class ImagePageAdapter extends PagerAdapter {
		private final List<Uri> mDataProvider = Lists.newArrayList();
		/**
		 * Maps a page position to the ImageView currently attached for it, so a stale view at that
		 * position can be removed.
		 */
		private final Map<Integer, View> positionToObjectMap = Maps.newHashMap();
		private boolean mIsHolderShowing;

		public void addDataItem(Uri data) {
			if (data != null) {
				mDataProvider.add(data);
				// The page count is 1 both with the placeholder and with one image, so a change
				// notice alone would not replace the placeholder page.
				if (mDataProvider.size() == 1) { // change from placeholder image to a real image
					forcePageReRender();
				}

				updateUi();
			}
		}

		public void removeDataItem(Uri data) {
			if (data != null) {
				mDataProvider.remove(data);
				if (mDataProvider.size() == 0) {
					forcePageReRender();
				}

				updateUi();
			}
		}
		
		public void removeAll() {
			mDataProvider.clear();
			// The count drops back to 1 for the placeholder, so the pages are rebuilt to show it.
			forcePageReRender();
			updateUi();
		}

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER);

			if (mDataProvider.size() == 0) { // instantiate a placeholder image
				Glide.with(getContext())
					.load(R.drawable.contact)
					.centerCrop()
					.into(image);
			} else {
				Glide.with(getContext())
					.load(mDataProvider.get(position))
					.centerCrop()
					.into(image);
			}

	        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	        // The old view at this position is removed before the map is overwritten; the order
	        // matters because destroyItem looks its view up in this map.
	        if (positionToObjectMap.containsKey(position)){
	            destroyItem(container, position, positionToObjectMap.get(position));
	        }

	        positionToObjectMap.put(position, image);
	        return image;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object obj) {
	        if(obj != null){
	            // Removes the view recorded for the position rather than obj, so after
	            // instantiateItem replaces an entry, the latest view is the one removed.
	            container.removeView(positionToObjectMap.get(position));
	        }
	    }

		@Override
		public int getCount() {
			int size = mDataProvider.size();
			return size == 0 ? 1 : size;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the ImageView itself, so the key and the view are the same
			// object.
			return view == obj;
		}
	};
}
