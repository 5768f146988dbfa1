/*
 * Shows one place's details: a map or photo pager on top, the rating FAB and percentage, contact
 * rows, a bucket-list toggle and a feed fragment, inside a scrolling parallax layout.
 * onCreateContentView binds the layout and starts the map, then uses the cached place or loads it
 * and waits for OnPlaceLoadedEvent. Both paths meet in placeAvailable, which adds the feed and
 * defers initializeLayout to the next pre-draw, where text, title, photos and marker are filled
 * in. Handlers re-read the place from PlaceManager by id, and rating events update and save the
 * cached rating. The map's lifecycle calls are forwarded from the fragment's.
 */
package com.valvaza.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.valvaza.R;
import com.valvaza.app.Kinvey;
import com.valvaza.constants.JsonKeys;
import com.valvaza.events.OnPlaceLoadedEvent;
import com.valvaza.events.OnRatingsEnteredEvent;
import com.valvaza.model.BucketListItem;
import com.valvaza.model.CustomerReview;
import com.valvaza.model.Place;
import com.valvaza.model.PlaceUserRating;
import com.valvaza.services.KinveyRequestFactory;
import com.valvaza.services.PlaceManager;
import com.valvaza.services.ResultCallback;
import com.valvaza.ui.activity.PostActivity;
import com.valvaza.ui.fragment.dialog.PlaceRatingDialogFragment;
import com.valvaza.ui.text.AlphaForegroundColorSpan;
import com.valvaza.ui.view.AbsolutePopupView;
import com.valvaza.ui.view.ImageViewPager;
import com.valvaza.ui.view.ParallaxInfoDetails;
import com.valvaza.ui.view.tutorial.TutorialItem;
import com.valvaza.utils.AnimatorUtils;
import com.valvaza.utils.LocationUtils;
import com.valvaza.utils.StringUtils;
import com.kinvey.android.AsyncAppData;
import com.kinvey.java.core.KinveyClientCallback;
import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class PlaceDetailsFragment extends LoadingContentFragment implements ParallaxInfoDetails.OnStickyHeaderScrollChangedListener, View.OnClickListener {
    public static final String TAG = PlaceDetailsFragment.class.getSimpleName();

    /**
     * Key of the nested map-state bundle that onCreateContentView passes to MapView.onCreate.
     */
    private static final String MAP_STATE_KEY = "map_state";
    /**
     * Saved flag recording whether the photo pager rather than the map was on top, so recreation
     * keeps the same view.
     */
    private static final String DISPLAY_IMAGES_KEY = "display_images_key";

    @InjectView(R.id.map)
    MapView mMapView;
    /**
     * Map taken from mMapView in onCreateContentView; the marker, padding and all camera moves go
     * through it.
     */
    private GoogleMap mMap;

    @InjectView(R.id.images)
    View mImages;

    @InjectView(R.id.valvaZa)
    View mIgbButton;
    @InjectView(R.id.valvaZaPercent)
    TextView mIgbPercent;

    @InjectView(R.id.post)
    Button mPostButton;
    @InjectView(R.id.expand_collapse)
    View mExpandCollapse;
    @InjectView(R.id.more_info)
    View mMoreInfo;
    @InjectView(R.id.bucketList)
    TextView mBucketList;

    @InjectView(R.id.phone)
    TextView mPhone;
    @InjectView(R.id.address)
    TextView mAddress;
    @InjectView(R.id.link)
    TextView mLink;
    @InjectView(R.id.hours)
    TextView mHours;

    @InjectView(R.id.rate)
    FloatingActionButton mFab;


    /**
     * Root of the inflated layout, kept to register the sticky-header listeners and the one-shot
     * pre-draw listeners.
     */
    ParallaxInfoDetails mParallaxView;

    private String mPlaceId;
    /**
     * Holder built over the root view; updateUiFromPlace fills it from the place.
     */
    private Place.ViewHolder mHolder;
    private final ArrayList<CustomerReview> mReviews = new ArrayList<>();

    /**
     * True while photos, not the map, are on top; onCreateOptionsMenu uses it to pick which toggle
     * item to show.
     */
    private boolean mDisplayImages = false;
    /**
     * Set only when saved state held the display flag; initializeLayout then keeps the restored
     * choice and leaves the map camera where it is.
     */
    private boolean mRestoredState = false;
    /**
     * Becomes false once the sticky header scrolls up to the action bar, which hides both toggle
     * items.
     */
    private boolean mDisplayActionItems = true;

    /**
     * The id is stored under "extra_id", the key onCreate reads back and onPostClick passes on to
     * PostActivity; null or empty ids are rejected here so the PlaceManager lookups have a key.
     */
    public static PlaceDetailsFragment newInstance(String placeId) {
        if (Strings.isNullOrEmpty(placeId)) {
            throw new IllegalArgumentException("Cannot have null or empty place id");
        }
        Bundle args = new Bundle();
        args.putString("extra_id", placeId);
        PlaceDetailsFragment frag = new PlaceDetailsFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Queue order is display order: first a centered popup over the whole fragment view, then one
     * anchored to the rating FAB with direction UP.
     */
    @Override
    protected Queue<TutorialItem> getTutorial() {
        Queue<TutorialItem> items = new LinkedList<>();
        items.add(new TutorialItem(R.string.tutorial_place_overall, AbsolutePopupView.PopupDirection.CENTER, getView(), true));
        items.add(new TutorialItem(R.string.tutorial_place_rate, AbsolutePopupView.PopupDirection.UP, mFab));

        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlaceId = getArguments().getString("extra_id");
        // Needed for onCreateOptionsMenu to run, which is where the map/photo toggles get shown.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the two toggle items reach the code after the switch; any other item returns the
        // superclass result directly.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_item_map:
                AnimatorUtils.crossFadeViews(mMapView, mImages, false);
                mDisplayImages = false;
                break;
            case R.id.menu_item_pics:
                AnimatorUtils.crossFadeViews(mImages, mMapView, false);
                mDisplayImages = true;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Rebuilding the menu reruns onCreateOptionsMenu, which now shows the opposite toggle
        // because mDisplayImages changed.
        getActivity().supportInvalidateOptionsMenu();
        return handled;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mParallaxView = (ParallaxInfoDetails) inflater.inflate(R.layout.place_details_fragment, container, false);
        // Binding must come first: the map setup and the holder below both read the bound fields
        // of this root.
        ButterKnife.inject(this, mParallaxView);
        mHolder = new Place.ViewHolder(mParallaxView);

        // Stays null on a fresh start, so the map is created with no saved state.
        Bundle mapState = null;
        if (savedInstanceState != null) {
            // The map state may be missing; report it and start the map without it.
            if (savedInstanceState.containsKey(MAP_STATE_KEY)) {
                mapState = new Bundle();
                // Only the saved map bundle is copied, under the same key, into a fresh bundle, so
                // the rest of the fragment's saved state is not handed to the map.
                mapState.putBundle(MAP_STATE_KEY, savedInstanceState.getBundle(MAP_STATE_KEY));
            } else {
                Crashlytics.logException(new IllegalStateException("Missing map_state, might have changed underneath us."));
            }

            if (savedInstanceState.containsKey(DISPLAY_IMAGES_KEY)) {
                mDisplayImages = savedInstanceState.getBoolean(DISPLAY_IMAGES_KEY);
                mRestoredState = true;
            }
        }

        // Starts the map's own lifecycle and must precede getMap; onResume, onPause, onDestroy and
        // onLowMemory forward the rest.
        mMapView.onCreate(mapState);
        mMap = mMapView.getMap();
        mMap.setMyLocationEnabled(true);
        // Prepares the Maps factory classes, such as BitmapDescriptorFactory used for the marker
        // in setUpMap.
        MapsInitializer.initialize(getActivity());

        // A place missing from the cache or not fully loaded is fetched first, with the loading
        // view shown meanwhile; a successful load is posted as OnPlaceLoadedEvent, whose handler
        // below calls placeAvailable on the main thread.
        Place p = PlaceManager.getPlace(mPlaceId);
        if (p == null || !p.isLoaded()) {
            PlaceManager.loadPlace(mPlaceId, new ResultCallback<Place>() {
                @Override
                public void onSuccess(Place result) {
                    EventBus.getDefault().post(new OnPlaceLoadedEvent(result));
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.e(TAG, "Failed to load page", error);
                    showToast(R.string.failed_to_load_place);
                    // The place couldn't be loaded, so close the screen.
                    getActivity().finish();
                }
            });

            showLoadingView();
        } else {
            placeAvailable();
        }

        // Scroll changes drive the FAB and toggle-item visibility; header clicks recenter the map
        // on the place.
        mParallaxView.setStickyScrollListener(this);
        mParallaxView.setStickHeaderClickListener(this);

        return mParallaxView;
    }

    @Override
    public void onResume() {
        // The map's lifecycle calls are forwarded by hand: resumed before the fragment, paused and
        // destroyed after it.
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
        // The scroll view's layout listener stays on the window after a new place replaces this
        // fragment, so it must stop calling back here.
        mParallaxView.setStickyScrollListener(null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map writes its state into outState before the display flag is added beside it.
        mMapView.onSaveInstanceState(outState);
        outState.putBoolean(DISPLAY_IMAGES_KEY, mDisplayImages);

        super.onSaveInstanceState(outState);
    }

    /**
     * Runs from the one-shot pre-draw listener set in placeAvailable. Order matters:
     * mDisplayImages is settled before the top view is made visible and before setUpMap decides
     * whether to move the camera.
     */
    private void initializeLayout(final Place place) {

        updateUiFromPlace(place);


        AlphaForegroundColorSpan colorSpan =
                new AlphaForegroundColorSpan(Color.WHITE);
        // The title starts white at alpha 0, so it is invisible; both spans cover the whole
        // upper-cased name.
        colorSpan.setAlpha(0);

        SpannableString spannableString = new SpannableString(place.getName().toUpperCase());
        spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.PlaceTitleTextAppearance), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final ActionBar ab = getSupportActionBar();
        ab.setTitle(spannableString);


        // The label offers the opposite of the current state: remove when the place is already on
        // the bucket list, add otherwise.
        mBucketList.setText(place.isWouldGo() ? R.string.remove_from_bucket_list : R.string.add_to_bucket_list);

        if (place.hasHours()) {
            mHours.setText(StringUtils.formatHours(getActivity(), place));
        } else {
            mHours.setText(getString(R.string.missing_business_hours));
        }

        String addr = place.getAddress();

        try {
            // Splits at the first ", " onto two lines: for "12 Main St, Springfield" indexOf gives
            // 10, giving "12 Main St" + "\n" + " Springfield", since the +1 skips only the comma.
            // With no ", " indexOf is -1 and substring throws; a null address throws too; either
            // way addr is left unchanged.
            addr = addr.substring(0, addr.indexOf(", ")) + "\n" + addr.substring(addr.indexOf(", ") + 1);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            Log.e(TAG, "Error formatting address: " + addr, e);
        }

        // A null or empty value hides the row together with the view right after it.
        safeSetExtraDetailsTextItem(mAddress, addr);
        safeSetExtraDetailsTextItem(mPhone, place.getPhone());
        safeSetExtraDetailsTextItem(mLink, place.getUrl());

        // A fresh start shows photos when the place has any and the map otherwise; restored state
        // keeps the last choice.
        if (!mRestoredState) {
            mDisplayImages = hasImages();
        }

        if (hasImages()) {
            ((ImageViewPager) mImages).addImagesWithUrls(place.getPhotoUrls().toArray(new String[0]));
        }

        // Only the chosen view is made visible here; the other keeps the visibility the layout
        // gives it.
        if (mDisplayImages) {
            mImages.setVisibility(View.VISIBLE);
        } else {
            mMapView.setVisibility(View.VISIBLE);
        }

        // If we rotated, we may be loading images, but don't want to change the map position
        setUpMap(place, !mRestoredState);

        // Pad the map below the action bar once the layout is measured.
        mParallaxView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removes itself first so it runs once; the bar's height is known only after
                // layout, and setPadding shifts the map's controls and camera centre down by it,
                // e.g. 56 px.
                mParallaxView.getViewTreeObserver().removeOnPreDrawListener(this);
                mMap.setPadding(0, ab.getHeight(), 0, 0);
                return true;
            }
        });

        mParallaxView.forceRelayout();
        // Swaps out the loading view and, through the override below, schedules the tutorial.
        showContentView();

    }

    @Override
    public void showContentView() {
        // The tutorial waits for the next pre-draw so the views it points at are laid out; with no
        // fragment view yet, no tutorial is scheduled.
        final View v = getView();
        if (v != null) {
            v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    v.getViewTreeObserver().removeOnPreDrawListener(this);
                    showTutorial(getString(R.string.pref_key_tutorial_place));
                    return true;
                }
            });
        }

        super.showContentView();
    }

    private void updateUiFromPlace(Place place) {
        mHolder.setPlace(place, getActivity());

        PlaceUserRating rating = place.getPlaceRating();
        // Without a rating object the FAB and percentage keep whatever they showed before.
        if (rating != null) {
            // Defaults give the neutral look for a place the user hasn't rated; a user rating
            // switches to the go or no look by isWouldGoBack.
            int normalResId = R.color.meh;
            int pressedResId = R.color.meh_pressed;
            int iconResId = R.drawable.ic_fab_meh_white;

            if (rating.isUserRated()) {
                if (rating.isWouldGoBack()) {
                    normalResId = R.color.go;
                    pressedResId = R.color.go_on_pressed;
                    iconResId = R.drawable.ic_fab_go_white;
                } else {
                    normalResId = R.color.no;
                    pressedResId = R.color.no_on_pressed;
                    iconResId = R.drawable.ic_fab_no_white;
                }
            }
            mFab.setColorNormalResId(normalResId);
            mFab.setColorPressedResId(pressedResId);
            mFab.setImageResource(iconResId);

            mIgbPercent.setText(rating.getWouldGoBackPercentFormat());
        }
    }

    /**
     * Null or empty text hides the view and the next sibling in its parent; otherwise only the
     * text is set, so a row hidden earlier stays hidden.
     */
    private void safeSetExtraDetailsTextItem(TextView tv, String text) {
        if (Strings.isNullOrEmpty(text)) {
            tv.setVisibility(View.GONE);
            setSiblingVisibility(tv, false, View.GONE);
        } else {
            tv.setText(text);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.place_details, menu);
        // Map item while photos show, photos item while the map shows and the place has photos,
        // neither while the header is under the action bar.
        if (mDisplayActionItems) {
            if (mDisplayImages) {
                menu.findItem(R.id.menu_item_map).setVisible(true);
            } else if (hasImages()) {
                menu.findItem(R.id.menu_item_pics).setVisible(true);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.post)
    public void onPostClick() {
        Intent intent = new Intent(getActivity(), PostActivity.class);
        intent.putExtra("extra_id", mPlaceId);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.bucketList)
    public void onGoBackChecked() {
        // Requests the opposite of the cached would-go flag; the cache and label change only from
        // the server's returned item, so a failure just logs and leaves both unchanged.
        KinveyRequestFactory.newGoThere(mPlaceId, !PlaceManager.getPlace(mPlaceId).isWouldGo()).withResultCallback(new ResultCallback<BucketListItem>() {
            @Override
            public void onSuccess(BucketListItem result) {
                PlaceManager.getPlace(mPlaceId).setWouldGo(result.isWouldGo());
                mBucketList.setText(result.isWouldGo() ? R.string.remove_from_bucket_list : R.string.add_to_bucket_list);
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e(TAG, "FAILED TO ADD BUCKETLIST", error);
            }
        });
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.expand_collapse)
    public void onExpandCollapse() {
        // Collapsing hides the details, then rotates the arrow back to 0°; expanding rotates it to
        // -180°, then shows them.
        if (mMoreInfo.getVisibility() == View.VISIBLE) {
            mMoreInfo.setVisibility(View.GONE);
            mExpandCollapse.animate().rotation(0.0f).start();
        } else {
            mExpandCollapse.animate().rotation(-180.0f).start();
            mMoreInfo.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.rate)
    public void onRateClick() {
        showRateDialog(false);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.valvaZa)
    public void onIgbClick() {
        showRateDialog(true);
    }

    /**
     * igb is true when opened from the percentage button and false from the FAB; the dialog gets
     * it along with the place id.
     */
    private void showRateDialog(boolean igb) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(PlaceRatingDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Back reverses this whole transaction, including removal of any previous rating dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        PlaceRatingDialogFragment newFragment = PlaceRatingDialogFragment
                .newInstance(mPlaceId, igb);
        newFragment.show(ft, PlaceRatingDialogFragment.TAG);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.link)
    public void onLinkClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Hands the place's URL to whichever app handles viewing it.
        intent.setData(Uri.parse(PlaceManager.getPlace(mPlaceId).getUrl()));
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.phone)
    public void onPhoneClick() {
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + PlaceManager.getPlace(mPlaceId).getPhone()));
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.address)
    public void onAddressClick() {
        Place place = PlaceManager.getPlace(mPlaceId);
        // For lat 40.5, lng -73.9 and "1 Main St" this builds geo:40.5,-73.9?q=1%20Main%20St; the
        // encoded address is the query and the coordinates centre the search.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + place.getLat() + "," + place.getLng() + "?q=" + Uri.encode(place.getAddress()))));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.directions)
    public void onDirectionClick() {
        Place place = PlaceManager.getPlace(mPlaceId);
        // The encoded address is the destination, followed by "@lat,lng"; the web URI goes to
        // whichever app handles it.
        String uri = "http://maps.google.com/maps?f=d&daddr=" + Uri.encode(place.getAddress()) +
                "@" + place.getLat() + "," + place.getLng() + "&doflg=ptm&navigate=yes";
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
    }


    @SuppressWarnings("unused")
    @OnLongClick({R.id.phone, R.id.address, R.id.link, R.id.hours})
    public boolean onLongClick(TextView textView) {
        // Copies the pressed row's current text, labelled with the app name; returning true
        // consumes the long press so the row's tap handler does not also run.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.app_name), textView.getText());
        clipboard.setPrimaryClip(clip);

        showToast(R.string.copied_to_clipboard);
        return true;
    }

    private void placeAvailable() {
        // Puts the place's feed into the layout's feed container, replacing whatever was there.
        FeedFragment feed = FeedFragment.newInstance("place", false, mPlaceId, false);
        getFragmentManager().beginTransaction().replace(R.id.place_post_frag, feed).commit();


        // Once the user has rated the place, the bucket-list row and the view after it are hidden.
        if (PlaceManager.getPlace(mPlaceId).hasUserRating()) {
            mBucketList.setVisibility(View.GONE);
            setSiblingVisibility(mBucketList, false, View.GONE);
        }

        // Returning false cancels this draw pass; initializeLayout has just changed the views,
        // which schedules a new one with the place data in it.
        mParallaxView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mParallaxView.getViewTreeObserver().removeOnPreDrawListener(this);
                initializeLayout(PlaceManager.getPlace(mPlaceId));
                return false;
            }
        });
    }

    /**
     * The event's own place isn't read; placeAvailable looks the place up by mPlaceId.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(OnPlaceLoadedEvent event) {
        placeAvailable();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(OnRatingsEnteredEvent event) {
        // The cached rating is changed before the save and stays changed if the save fails. The
        // bucket-list row is hidden at once. On success the server copy is merged in and the FAB
        // and percent are redrawn. A place without a rating object gets a new one for this place.
        if (PlaceManager.getPlace(mPlaceId).getPlaceRating() == null) {
            // The new rating carries the place id, tying the saved record to this place.
            PlaceManager.getPlace(mPlaceId).set(JsonKeys.KEY_PLACE_RATING, new PlaceUserRating().set(JsonKeys.KEY_ID_PLACE, mPlaceId));
        }
        final PlaceUserRating placeRating = PlaceManager.getPlace(mPlaceId).getPlaceRating();
        placeRating.setGoBack(event.wouldGoBack);
        placeRating.setUserRating(event.rating);
        mBucketList.setVisibility(View.GONE);
        setSiblingVisibility(mBucketList, false, View.GONE);
        // The rating is saved to the backend's "ratings" collection.
        AsyncAppData<PlaceUserRating> appData = Kinvey.client().appData("ratings", PlaceUserRating.class);
        appData.save(placeRating, new KinveyClientCallback<PlaceUserRating>() {
            @Override
            public void onSuccess(PlaceUserRating savedRating) {
                Place p = PlaceManager.getPlace(mPlaceId);
                // Updates the cached rating object itself, so the holder and FAB are redrawn from
                // the server's values.
                p.getPlaceRating().copyFrom(savedRating);
                updateUiFromPlace(p);
            }

            @Override
            public void onFailure(Throwable error) {
                showToast("Failed", true);
                Log.e(TAG, "Post failed to upload.", error);
            }
        });
    }

    /**
     * Changes the child at v's index minus or plus one in the same parent; getChildAt returns null
     * outside the range, so a first or last child has no sibling to change. Example: v at index 3
     * with before false changes index 4.
     */
    private void setSiblingVisibility(View v, boolean before, int visibility) {
        ViewGroup viewGroup = (ViewGroup) v.getParent();
        int index = viewGroup.indexOfChild(v);
        if (before) {
            index--;
        } else {
            index++;
        }

        View sibling = viewGroup.getChildAt(index);
        if (sibling != null) {
            sibling.setVisibility(visibility);
        }

    }

    /**
     * False when the place isn't cached, has no photo list, or the list is empty.
     */
    private boolean hasImages() {
        Place p = PlaceManager.getPlace(mPlaceId);
        return p != null && p.getPhotoUrls() != null && p.getPhotoUrls().size() > 0;
    }

    /**
     * Always adds the marker; the camera moves only when goToPlace is true, so a restored map
     * keeps its position.
     */
    private void setUpMap(Place place, boolean goToPlace) {
        String title = place.getName();
        double lat = place.getLat();
        double lng = place.getLng();

        try {
            LatLng destination = new LatLng(lat, lng);
            mMap.addMarker(new MarkerOptions().position(destination)
                    .title(title)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_map_marker_shadow)));

            if (goToPlace) {
                goToPlace(place, true);
            }
        } catch (NumberFormatException ex) {
            Log.e(TAG, String.format("Lat: %f & Lng: %f", lat, lng), ex);
        }
    }

    /**
     * Looks the place up by id; a place missing from the cache makes the overload below do
     * nothing.
     */
    private void goToPlace(String placeId, boolean fromLocation) {
        goToPlace(PlaceManager.getPlace(placeId), fromLocation);
    }

    private void goToPlace(Place p, boolean fromLocation) {
        if (p != null) {
            double lat = p.getLat();
            double lng = p.getLng();

            try {
                LatLng destination = new LatLng(lat, lng);
                // Both camera positions use zoom 15, facing north and untilted.
                float zoomLevel = 15.0f;
                // With a known last location the camera first jumps there instantly, then animates
                // to the place, so the move starts from the user's position; otherwise it animates
                // from wherever the camera was.
                if (fromLocation && LocationUtils.getLastKnownLocation() != null) {

                    CameraPosition cameraPos = CameraPosition.builder()
                            .target(LocationUtils.getLastKnownLocation())
                            .zoom(zoomLevel)
                            .bearing(0)
                            .tilt(0)
                            .build();
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
                }

                CameraPosition cameraPos = CameraPosition.builder()
                        .target(destination)
                        .zoom(zoomLevel)
                        .bearing(0)
                        .tilt(0)
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
            } catch (NumberFormatException ex) {
                Log.e(TAG, String.format("Lat: %f & Lng: %f", lat, lng), ex);
            }
        }
    }

    @Override
    public void onStickyHeaderScrollChanged(View stickyHeader, float deltaY) {
        // Items show only while the header sits below the action bar: with a 56 px bar, header y
        // 120 shows them and y 40 hides them; the menu is rebuilt only when that answer changes,
        // not on every scroll step.
        boolean displayActionItems = stickyHeader.getY() > getActionBarHeight();
        if (displayActionItems != mDisplayActionItems) {
            mDisplayActionItems = displayActionItems;
            getActivity().supportInvalidateOptionsMenu();
        }

        // List is scrolling down
        if (deltaY > 0) {
            // Positive deltaY shows the FAB, negative hides it, zero leaves it as it is.
            mFab.show();
        } else if (deltaY < 0) {
            mFab.hide();
        }
    }

    @Override
    public void onClick(View v) {
        // A header tap recenters on the place without first jumping to the user's location.
        if (v.getId() == R.id.sticky_view) {
            goToPlace(mPlaceId, false);
        }
    }
}
