/*
 * Pairs a ViewPager of place cards with a map whose markers follow the pager. Selecting a page
 * rebuilds every marker, highlights the current place and moves the camera to it. Tapping a marker
 * scrolls the pager to that place, which selects the page again. As in the list fragment, places
 * come from the PlaceManager id list and the page from arguments or saved state, and the fragment
 * can flip in against another fragment's exit animator. A pre-draw listener gives the map the
 * height the pager leaves free, and the MapView receives the lifecycle calls it needs.
 */
package com.valvaza.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valvaza.R;
import com.valvaza.model.Place;
import com.valvaza.services.PlaceManager;
import com.valvaza.ui.activity.BaseActivity;
import com.valvaza.ui.activity.PlaceDetailsActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class PlaceListMapFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = PlaceListMapFragment.class.getSimpleName();

    private static final float DEFAULT_ZOOM_LEVEL = 15F;
    private static final String KEY_LIST = "KEY_PLACE_LIST";
    private static final String KEY_POSITION = "KEY_PLACE_POSITION";

    private ViewPagerAdapter mPagerAdapter;
    private Animator mOutAnimator;
    private ArrayList<Place> mPlaces;
    /**
     * Maps each marker on the map to its pager index; cleared and refilled in onPageSelected
     * together with the markers themselves.
     */
    private HashMap<Marker, Integer> mMarkers;
    /**
     * Set in onCreateView; onPageSelected uses it, so that method can only run once the view has
     * been created.
     */
    private GoogleMap mMap;

    @InjectView(R.id.pager)
    ViewPager mViewPager;

    @InjectView(R.id.map)
    MapView mMapView;

    public static PlaceListMapFragment newInstance(int position, ArrayList<Place> places) {
        final PlaceListMapFragment frag = new PlaceListMapFragment();
        final Bundle b = new Bundle();
        b.putInt(KEY_POSITION, position);
        b.putStringArrayList(KEY_LIST, PlaceManager.getIds(places));
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View viewContainer = inflater.inflate(R.layout.place_list_map, container, false);
        // Must come first because the following lines use mMapView and later ones use mViewPager.
        ButterKnife.inject(this, viewContainer);

        // Gets the MapView from the XML layout and creates it
        mMapView.onCreate(savedInstanceState);
        // The MapView gets onCreate with the saved state before its map is read; the remaining
        // lifecycle calls are forwarded further down.
        mMap = mMapView.getMap();
        mMap.setMyLocationEnabled(true);
        // The maps library must be initialised before CameraUpdateFactory and
        // BitmapDescriptorFactory are used. The cast on the next line means the host activity has
        // to be a BaseActivity.
        MapsInitializer.initialize(getActivity());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                ((BaseActivity) getActivity()).getLastKnownLocation(), DEFAULT_ZOOM_LEVEL));
        mMarkers = new HashMap<Marker, Integer>();

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Unknown markers return false and keep the map's default marker handling. Known
                // markers return true, so a tap only smooth-scrolls the pager, and the page
                // listener then rebuilds the markers.
                if (mMarkers.containsKey(marker)) {
                    int pos = mMarkers.get(marker);
                    mViewPager.setCurrentItem(pos, true);
                    return true;
                }
                return false;
            }
        });

        // Restore saved state
        Bundle bundle;
        int pos = 0;
        // Same restore rule as the list fragment: saved state wins over arguments, and a missing
        // list becomes an empty one.
        if (savedInstanceState == null) {
            bundle = getArguments();
        } else {
            bundle = savedInstanceState;
        }
        if (bundle != null) {
            if (bundle.containsKey(KEY_LIST)) {
                mPlaces = PlaceManager.getPlaces(bundle.getStringArrayList(KEY_LIST));
            } else {
                mPlaces = new ArrayList<Place>();
            }
            if (bundle.containsKey(KEY_POSITION)) {
                pos = bundle.getInt(KEY_POSITION);
            }
        }

        // Add ViewPager adapter
        mViewPager.setOnPageChangeListener(this);

        // The pager saves no state of its own, so its page comes only from KEY_POSITION. The
        // listener above is registered before setCurrentItem so that a restored position reaches
        // onPageSelected.
        mViewPager.setSaveEnabled(false);

        mPagerAdapter = new ViewPagerAdapter(getActivity(), mPlaces);
        mViewPager.setAdapter(mPagerAdapter);

        setCurrentItem(pos);

        // Setting page 0 on a pager already at 0 reports no change, so the first place's markers
        // are drawn by calling onPageSelected directly; a position such as 2 triggers it through
        // setCurrentItem.
        if (pos == 0) {
            // Bootstrapping to set map size and marker
            onPageSelected(0);
        }

        // Listen for layout size changes so we can get the correct
        // height for a proper layout
        final ViewTreeObserver observer = viewContainer.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boolean relayout = false;
                // A 1200 px container with a 400 px pager gives the map 800 px. The listener is
                // never removed, so this check runs before every draw and follows later size
                // changes.
                int mapHeight = viewContainer.getHeight() - mViewPager.getMeasuredHeight();
                ViewGroup.LayoutParams params = mMapView.getLayoutParams();
                if (params.height != mapHeight) {
                    relayout = true;
                }
                if (relayout) {
                    params.height = mapHeight;
                    mMapView.setLayoutParams(params);
                }

                // Starts a flip that setOutAnimator deferred; clearing the field stops later draws
                // from replaying it.
                if (mOutAnimator != null) {
                    getTransitionAnimator().start();
                    mOutAnimator = null;
                }
                // When the height changed, false cancels this draw so the next pass uses the new
                // map height; once it matches, drawing goes ahead.
                return !relayout;
            }
        });

        return viewContainer;
    }

    @Override
    public void onResume() {
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page before the
        // MapView resumes.
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
        // Each MapView call mirrors the fragment's own lifecycle so the map starts, stops and
        // frees resources with it.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Empty lists are not saved, so a restore falls back to an empty list.
        if (mPlaces != null && mPlaces.size() > 0) {
            outState.putStringArrayList(KEY_LIST, PlaceManager.getIds(mPlaces));
        }
        outState.putInt(KEY_POSITION, getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    /**
     * Updates list adapter with new set of places.
     */
    public void setPlaces(ArrayList<Place> places) {
        // Ignored until onCreateView sets mPlaces; after the refill, onPageSelected runs for the
        // current page so markers match the new places.
        if (mPlaces != null) {
            mPlaces.clear();
            mPlaces.addAll(places);
            if (mPagerAdapter != null) {
                mPagerAdapter.notifyDataSetChanged();
                onPageSelected(getCurrentItem());
            }
        }
    }

    /**
     * Retrieves current place's index in this list
     */
    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Sets current place's index in this list
     */
    public void setCurrentItem(int pos) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pos);
        }
    }

    /**
     * Starts flip-in animation for this fragment and add
     * a flip-out animation on the other fragment.
     *
     * @param outAnimator the animation to use on the other
     *                    fragment
     */
    public void setOutAnimator(Animator outAnimator) {
        mOutAnimator = outAnimator;

        // If the fragment has been already added to the activity, invoking this
        // callback programmatically is enough to start the animation
        if (isAdded() && !isDetached()) {
            getTransitionAnimator().start();
            mOutAnimator = null;
        }
    }

    /**
     * Retrieves a flip-out animator for this fragment.
     */
    public Animator getExitAnimator() {
        final Animator cardFlipOut = AnimatorInflater.loadAnimator(getActivity(),
                R.animator.card_flip_left_out);
        cardFlipOut.setTarget(getView());
        return cardFlipOut;
    }

    /**
     * Uses card_flip_right_in here and card_flip_left_out in getExitAnimator, the mirror of the
     * list fragment; callers set or check mOutAnimator first.
     */
    private Animator getTransitionAnimator() {
        final Animator cardFlipIn = AnimatorInflater.loadAnimator(getActivity(),
                R.animator.card_flip_right_in);
        cardFlipIn.setTarget(getView());
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(mOutAnimator, cardFlipIn);
        return set;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Nothing to do here
    }

    @Override
    public void onPageSelected(int position) {
        // Each selection wipes every marker and the index map, then adds one marker per place.
        // With 3 places and position 1, places 0 and 2 get ic_map_place, and place 1 gets
        // ic_map_marker_shadow with the camera animating to it.
        mMap.clear();
        mMarkers.clear();

        Marker mark;
        // Loaded once and reused for every marker that is not selected.
        BitmapDescriptor defaultMarkerIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_map_place);
        // getCount is 0 when the list is null, so getItem never returns null inside this loop.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            Place p = mPagerAdapter.getItem(i);
            final LatLng destination = new LatLng(p.getLat(), p.getLng());

            // Add normal/default marker for all possible places, with a highlighted
            // marker for the current item in the ViewPager
            if (position == i) {
                mark = mMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.
                                fromResource(R.drawable.ic_map_marker_shadow))
                        .position(destination).title(p.getName()));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destination, DEFAULT_ZOOM_LEVEL));
            } else {
                mark = mMap.addMarker(new MarkerOptions()
                        .icon(defaultMarkerIcon)
                        .position(destination).title(p.getName()));
            }

            // Only non-null markers are indexed, so every entry can map a tap back to its page.
            if (mark != null) {
                mMarkers.put(mark, i);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Nothing to do here
    }

    /**
     * Shows one place card per page over the fragment's mPlaces; tapping a card opens
     * PlaceDetailsActivity.
     */
    protected class ViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
        private Context mContext;
        private ArrayList<Place> mPlaceList;

        private ViewPagerAdapter(Context context, ArrayList<Place> places) {
            super();
            mContext = context;
            mPlaceList = places;
        }

        @Override
        public int getCount() {
            return mPlaceList != null ? mPlaceList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflate the given layout
            final View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.place_list_row_no_image, null);

            // Get corresponding place
            final Place place = mPlaceList.get(position);

            // Set a new holder and populate it with
            // the place content
            final Place.ViewHolder holder = new Place.ViewHolder(v);
            holder.setPlace(place, getActivity());

            // onClick relies on this view's tag holding its Place.ViewHolder. The view was
            // inflated without a parent; the addView below attaches it, and destroyItem removes it
            // again.
            v.setOnClickListener(this);

            // Add inflated view
            container.addView(v);
            return v;
        }

        /**
         * Allows views in the pager to be updated if the underlying data of the
         * ViewPager has been changed. Otherwise, old views and old data would show
         * up even after the data of the adapter has been changed.
         * <p/>
         * By returning POSITION_NONE, each view is recreated for each item.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Retrieves the place for the given position
         */
        public Place getItem(int position) {
            // Returns null only for a null list; an index outside the list throws from
            // ArrayList.get.
            Place place = null;
            if (mPlaceList != null) {
                place = mPlaceList.get(position);
            }
            return place;
        }

        /**
         * Clears the underlying data
         */
        public void clear() {
            // Unlike addAll, this does not call notifyDataSetChanged, so the pager keeps its old
            // pages until that runs.
            if (mPlaceList != null) {
                mPlaceList.clear();
            }
        }

        /**
         * Add a collection of places to the underlying data
         */
        public void addAll(Collection items) {
            if (mPlaceList != null) {
                mPlaceList.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View v) {
            // The tag must be this card's Place.ViewHolder; as in the list fragment, only the
            // place id is sent, as "extra_id".
            final Place.ViewHolder holder = (Place.ViewHolder) v.getTag();
            final Place selectedItem = holder.getPlace();
            Intent intent = new Intent(getActivity(), PlaceDetailsActivity.class);
            intent.putExtra("extra_id", selectedItem.getId());
            startActivity(intent);
        }
    }
}
