/*
 * LoadingContentFragment switches between the loading view and the content. The content here is
 * the shared empty layout, with its message set to the search-empty text.
 */
package com.valvaza.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvaza.R;

/**
 * Shows the search's loading view, or as its content the empty search state.
 */
public class SearchProgressFragment extends LoadingContentFragment {
    public static final String TAG = SearchProgressFragment.class.getSimpleName();

    public static SearchProgressFragment newInstance() {
        return new SearchProgressFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated unattached, because the returned view is placed by the caller.
        View view = inflater.inflate(R.layout.empty, container, false);
        ((TextView) view.findViewById(R.id.message)).setText(R.string.search_empty);
        return view;
    }
}
