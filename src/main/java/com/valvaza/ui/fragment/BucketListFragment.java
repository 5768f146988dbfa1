/*
 * Shows one of the signed-in user's two place lists, the bucket list or the places already
 * visited, as chosen by the boolean argument set in newInstance. onCreateView returns a
 * ViewSwitcher whose first child is a loading view and whose second is the list layout. It starts
 * an asynchronous fetch of the user's places and switches to the list when the fetch ends, whether
 * it succeeded or failed. On success the places go into a PlaceListAdapter, which
 * PlaceLoadingAdapter wraps to load more at the end and a swing-in animation adapter wraps in
 * turn. Tapping a place opens its details with its id and coordinates.
 */
package com.valvaza.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.valvaza.R;
import com.valvaza.app.Kinvey;
import com.valvaza.model.Place;
import com.valvaza.services.PlaceManager;
import com.valvaza.services.ResultCallback;
import com.valvaza.ui.activity.PlaceDetailsActivity;
import com.valvaza.ui.adapter.PlaceListAdapter;
import com.valvaza.ui.adapter.PlaceLoadingAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fragment to wrap the user's bucket list or places they've been.
 */
public class BucketListFragment extends BaseFragment {
    private static final String TAG = BucketListFragment.class.getSimpleName();
    /**
     * Argument key for the list choice: true is the bucket list, false the visited places.
     */
    private static final String currBucketList = "calpoly.csc.valvaza.currBucketList";
    /**
     * Extra keys under which the tapped place's latitude and longitude are passed to the details
     * page.
     */
    public static String currLat = "calpoly.csc.valvaza.currLat";
    public static String currLon = "calpoly.csc.valvaza.currLon";

    private ListView mListView;
    private ViewSwitcher mSwitcher;
    private View mRootContentView;
    private SwingLeftInAnimationAdapter mPlaceListAdapter;

    boolean mList = false;

    public static BucketListFragment newInstance(boolean bucketList){
        Bundle args = new Bundle();
        args.putBoolean(currBucketList, bucketList);
        BucketListFragment frag = new BucketListFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Grab the layout and set up the list view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mList = getArguments().getBoolean(currBucketList);

        // The loading view is added first, so the switcher shows it until showListView flips to
        // the list.
        mSwitcher = new ViewSwitcher(getActivity());
        mSwitcher.addView(inflater.inflate(R.layout.loading_view, container, false));
        mRootContentView = inflater.inflate(R.layout.place_list, container, false);

        // Grab the list view
        mListView = (ListView) mRootContentView.findViewById(R.id.list);

        // Retrieve the text view and set the text based on which list to show
        final View emptyView = mRootContentView.findViewById(R.id.empty);
        TextView emptyMessage = (TextView)emptyView.findViewById(R.id.message);
        // The empty message matches the chosen list, so an empty bucket list and an empty visited
        // list read differently.
        emptyMessage.setText(mList ? R.string.bucket_list_empty_go : R.string.bucket_list_empty_been_there);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aParentView, View aItemView, int aPosition, long aId) {
                // The item is read through the list's current adapter, the wrapped chain set in
                // onSuccess.
                Place selectedItem = (Place) aParentView.getItemAtPosition(aPosition);
                Intent i = new Intent(getActivity(), PlaceDetailsActivity.class); //jump to details page
                i.putExtra("extra_id", selectedItem.getId());
                i.putExtra(currLat, selectedItem.getLocation().getLatitude());
                i.putExtra(currLon, selectedItem.getLocation().getLongitude());

                startActivity(i);
            }
        });

        // The list shows this view when its adapter has no rows and also when no adapter is set,
        // as after a failed fetch.
        mListView.setEmptyView(emptyView);

        mSwitcher.addView(mRootContentView);
        PlaceManager.getUsersPlaces(
                Kinvey.client().user().getId(),
                mList,
                new ResultCallback<Place[]>() {

                    @Override
                    public void onSuccess(Place[] results) {
                        ArrayList<Place> places = new ArrayList<Place>(Arrays.asList(results));
                        PlaceListAdapter placeAdapter = new PlaceListAdapter(getActivity(), places);
                        // The loading adapter gets the same user id and list flag, so later pages
                        // come from the same list as the first.
                        PlaceLoadingAdapter loadingAdapter =
                                new PlaceLoadingAdapter(placeAdapter, Kinvey.client().user().getId(), mList);

                        mPlaceListAdapter = new SwingLeftInAnimationAdapter(loadingAdapter);
                        // The animation adapter needs the list view in order to animate rows as
                        // they appear.
                        mPlaceListAdapter.setAbsListView(mListView);

                        mListView.setAdapter(mPlaceListAdapter);

                        showListView();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // No adapter is set on failure, so revealing the list shows the empty
                        // message.
                        showListView();
                    }
                }
        );

        return mSwitcher;
    }

    /**
     * Each helper flips only when its target is the next child, so repeated calls change nothing;
     * with two children, the list is next exactly while the loading view is showing.
     */
    private void showLoadingView(){
        if (mSwitcher.getNextView() != mRootContentView) {
            mSwitcher.showNext();
        }
    }

    private void showListView(){
        if (mSwitcher.getNextView() == mRootContentView) {
            mSwitcher.showNext();
        }
    }
}
