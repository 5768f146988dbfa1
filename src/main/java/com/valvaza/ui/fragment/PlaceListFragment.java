/*
 * Shows places in a ListView whose rows swing in, and opens PlaceDetailsActivity for a tapped row.
 * The places pass through fragment arguments and saved state only as the id list from
 * PlaceManager.getIds. onCreateView rebuilds them with PlaceManager.getPlaces and restores the
 * scroll position. On first draw the view either fades in or plays a card flip alongside an exit
 * animator passed in through setOutAnimator. setPlaces refills the existing list once the view
 * exists.
 */
package com.valvaza.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaza.R;
import com.valvaza.model.Place;
import com.valvaza.services.PlaceManager;
import com.valvaza.ui.activity.PlaceDetailsActivity;
import com.valvaza.ui.adapter.PlaceListAdapter;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;

import java.util.ArrayList;

public class PlaceListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = PlaceListFragment.class.getSimpleName();

    /**
     * Bundle keys used both by newInstance arguments and by onSaveInstanceState; the map fragment
     * uses the same key strings.
     */
    private static final String KEY_LIST = "KEY_PLACE_LIST";
    private static final String KEY_POSITION = "KEY_PLACE_POSITION";

    private AnimationAdapter mListAdapter;
    private Animator mOutAnimator;
    /**
     * Assigned only in onCreateView; setPlaces refills this same object instead of replacing it.
     */
    private ArrayList<Place> mPlaces;

    private ListView mListView;

    public static PlaceListFragment newInstance(int position, ArrayList<Place> places) {
        final PlaceListFragment frag = new PlaceListFragment();
        final Bundle b = new Bundle();
        b.putInt(KEY_POSITION, position);
        b.putStringArrayList(KEY_LIST, PlaceManager.getIds(places));
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.place_list, container, false);
        mListView = (ListView) v.findViewById(R.id.list);
        final View emptyView = v.findViewById(R.id.empty);
        ((TextView) emptyView.findViewById(R.id.message)).setText(R.string.search_empty);
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(this);

        // Restore saved state
        Bundle bundle;
        int pos = 0;
        // Saved state wins over arguments, so after recreation the list and position written by
        // onSaveInstanceState replace those given to newInstance.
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

        // Add adapter
        mListAdapter = new SwingLeftInAnimationAdapter(new PlaceListAdapter(getActivity(), mPlaces));
        mListAdapter.setAbsListView(mListView);
        mListView.setAdapter(mListAdapter);

        // Applied after the adapter is set so there are rows to select; a saved position of 5 puts
        // row 5 at the top.
        setCurrentItem(pos);

        // Add animation listener
        final ViewTreeObserver observer = mListView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // mOutAnimator is non-null only if setOutAnimator ran before the fragment was
                // added; the deferred flip starts here and the field is cleared so it is not
                // replayed.
                if (mOutAnimator != null) {
                    getTransitionAnimator().start();
                    mOutAnimator = null;
                } else {
                    Animator anim = AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_in);
                    anim.setTarget(getView());
                    anim.start();
                }
                // Removing the listener limits the fade or flip to the first pass for this view;
                // returning false cancels that one draw while the animation starts.
                mListView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        // Notifies the adapter before each resume so rows rebind to any changed Place data.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty list is not saved, which makes onCreateView fall back to a new empty list on
        // restore.
        if (mPlaces != null && mPlaces.size() > 0) {
            outState.putStringArrayList(KEY_LIST, PlaceManager.getIds(mPlaces));
        }
        // getCurrentItem reads mListView, so this depends on onCreateView having run.
        outState.putInt(KEY_POSITION, getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    /**
     * Updates list adapter with new set of places.
     */
    public void setPlaces(ArrayList<Place> places) {
        // Does nothing until onCreateView has set mPlaces, so earlier calls are dropped.
        if (mPlaces != null) {
            mPlaces.clear();
            mPlaces.addAll(places);
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Retrieves current place's index in this list
     */
    public int getCurrentItem() {
        // The first visible row serves as the current item: a list scrolled so row 3 is at the top
        // reports 3, which setCurrentItem later restores with setSelection.
        return mListView.getFirstVisiblePosition();
    }

    /**
     * Sets current place's index in this list
     */
    public void setCurrentItem(int pos) {
        // Null before onCreateView, so early calls are ignored.
        if (mListView != null) {
            mListView.setSelection(pos);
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
     * Plays the other fragment's exit animator and this view's card_flip_left_in together; callers
     * reach it only after setting or checking mOutAnimator.
     */
    private Animator getTransitionAnimator() {
        final Animator cardFlipIn = AnimatorInflater.loadAnimator(getActivity(),
                R.animator.card_flip_left_in);
        cardFlipIn.setTarget(getView());
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(mOutAnimator, cardFlipIn);
        return set;
    }

    /**
     * Retrieves a flip-out animator for this fragment.
     */
    public Animator getExitAnimator() {
        // The map fragment uses the mirrored pair, card_flip_left_out for exit and
        // card_flip_right_in for entry.
        final Animator cardFlipOut = AnimatorInflater.loadAnimator(getActivity(),
                R.animator.card_flip_right_out);
        cardFlipOut.setTarget(getView());
        return cardFlipOut;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends only the place id, as the "extra_id" extra, not the Place object.
        Place selectedItem = (Place) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), PlaceDetailsActivity.class);
        intent.putExtra("extra_id", selectedItem.getId());
        startActivity(intent);
    }
}
