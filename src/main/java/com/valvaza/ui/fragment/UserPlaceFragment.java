/*
 * Lists the places a user has been to. setPlaceData shows the loading view and asks PlaceManager
 * for the user's places. On success it wraps them in a PlaceListAdapter, then in a
 * PlaceLoadingAdapter holding the user id for later pages, then in a swing-in animation adapter
 * set on the list. A row click opens PlaceDetailsActivity with that place's id. setPlaceData uses
 * mListView, so it must follow onCreateContentView.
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

import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.valvaza.R;
import com.valvaza.model.Place;
import com.valvaza.model.User;
import com.valvaza.services.PlaceManager;
import com.valvaza.services.ResultCallback;
import com.valvaza.ui.activity.PlaceDetailsActivity;
import com.valvaza.ui.adapter.PlaceListAdapter;
import com.valvaza.ui.adapter.PlaceLoadingAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The places a user has been to, paged like the bucket list; a row opens the place.
 */
public class UserPlaceFragment extends LoadingContentFragment implements AdapterView.OnItemClickListener {
    private ListView mListView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.place_list, container, false);
        mListView = (ListView) view.findViewById(R.id.list);
        View emptyView = view.findViewById(R.id.empty);
        ((TextView) emptyView.findViewById(R.id.message)).setText(R.string.user_places_empty);
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Loads the first page; PlaceLoadingAdapter fetches the next ones as the list scrolls. A
     * failure shows the empty message.
     */
    public void setPlaceData(final User user) {
        showLoadingView();
        // The same false flag goes to PlaceLoadingAdapter below, so later pages are asked for with
        // the same setting as the first.
        PlaceManager.getUsersPlaces(user.getId(), false, new ResultCallback<Place[]>() {
            @Override
            public void onSuccess(Place[] results) {
                // The copy gives the adapter a list that can grow, since Arrays.asList alone is
                // fixed-size.
                PlaceListAdapter placeAdapter = new PlaceListAdapter(getActivity(), new ArrayList<>(Arrays.asList(results)));
                SwingLeftInAnimationAdapter adapter =
                        new SwingLeftInAnimationAdapter(new PlaceLoadingAdapter(placeAdapter, user.getId(), false));
                // The animation adapter has to know its list view before it can animate rows.
                adapter.setAbsListView(mListView);
                mListView.setAdapter(adapter);
                showContentView();
            }

            @Override
            public void onFailure(Throwable error) {
                // No adapter is set on failure, so the list's empty view shows the no-places
                // message.
                showContentView();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PlaceDetailsActivity.class);
        // The item comes through the wrapping adapters as the Place held by PlaceListAdapter; the
        // key "extra_id" is what the details screen is sent.
        intent.putExtra("extra_id", ((Place) parent.getItemAtPosition(position)).getId());
        startActivity(intent);
    }
}
