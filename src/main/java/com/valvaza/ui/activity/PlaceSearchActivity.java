/*
 * Searches for places and shows the results as a list or as a map. A query from a search intent
 * runs in SearchAsyncTask, whose result returns as a sticky OnPlaceSearchResultsReturnedEvent. The
 * event is accepted only if its query equals mQuery; the results are then sorted by distance and
 * passed to whichever view mShowingMapList selects. mLastFrag records the view shown (empty,
 * loading, list or map). Together with the result ids and the query, it is saved so a recreated
 * activity can show the same view. updateMenu keeps the list and map toggles in step with that
 * state and with the search field.
 */
package com.valvaza.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.valvaza.R;
import com.valvaza.events.OnPlaceSearchResultsReturnedEvent;
import com.valvaza.model.Place;
import com.valvaza.services.PlaceManager;
import com.valvaza.ui.fragment.PlaceListFragment;
import com.valvaza.ui.fragment.PlaceListMapFragment;
import com.valvaza.ui.fragment.SearchProgressFragment;
import com.valvaza.ui.view.SearchView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class PlaceSearchActivity extends BaseActivity {

	private static final String TAG = PlaceSearchActivity.class.getSimpleName();

	/**
	 * Bundle keys for the query, the result place ids and mLastFrag.
	 */
	private static final String SEARCH_QUERY_KEY = "queryKey";
	private static final String PLACE_LIST_KEY = "placeListKey";
	private static final String LAST_FRAG_KEY = "lastFragKey";

	/**
	 * Values of mLastFrag; showLastFrag maps each one to its view.
	 */
	private static final int SEARCH_EMPTY = 0;
	private static final int SEARCH_LOADING = 1;
	private static final int LIST = 2;
	private static final int MAP = 3;

	private TextView mTitle;
	private SearchAsyncTask mSearchAsyncTask;
	/**
	 * Sorted in place by setSearchResults; rebuilt from saved ids after recreation.
	 */
	private ArrayList<Place> mSearchResults;
	private PlaceListFragment mListFragment;
	private PlaceListMapFragment mListMapFragment;
	private int mLastFrag;
	/**
	 * Chooses the view that new results go to, and which toggle (list or map) updateMenu shows.
	 */
	private boolean mShowingMapList = false;
	private String mQuery;
	/**
	 * Used to defer work until the action view has finished expanding or collapsing.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Null until onCreateOptionsMenu runs, so each method that uses the menu checks it first.
	 */
	private Menu mMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_search);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setCustomView(R.layout.place_search_ab_title);

		// The custom title view is the TextView itself; tapping it opens the search field.
		mTitle = (TextView) getSupportActionBar().getCustomView();
		mTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				expandSearch();
			}
		});

		if (savedInstanceState != null) {

			if (savedInstanceState.containsKey(PLACE_LIST_KEY)) {
				mSearchResults = PlaceManager
						.getPlaces(savedInstanceState
								.getStringArrayList(PLACE_LIST_KEY));
			}

			if (savedInstanceState.containsKey(LAST_FRAG_KEY)) {
				// Results are restored before this call, so a saved LIST or MAP state finds data;
				// without results it falls back to the empty view.
				showLastFrag(savedInstanceState.getInt(LAST_FRAG_KEY));
			}

			if (savedInstanceState.containsKey(SEARCH_QUERY_KEY)) {
				// Restoring mQuery lets a sticky result event for the same query still match after
				// recreation.
				setSearchQueryText(savedInstanceState.getString(SEARCH_QUERY_KEY));
			}

		} else {
			// Intents are handled only on a fresh start. An intent without an action shows nothing
			// until a search runs.
			handleIntent(getIntent());
		}

		registerForEvents(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);

	}

	private void handleIntent(Intent intent) {
		if (intent != null
				&& !Strings.isNullOrEmpty(intent.getAction())) {
			switch (intent.getAction()) {

				case Intent.ACTION_SEARCH:
				// The Android search action and the Google Play services search action are handled
				// the same way.
				case "com.google.android.gms.actions.SEARCH_ACTION":

					// get the query from the intent
					search(intent.getStringExtra(SearchManager.QUERY));

					break;

			}
		}
	}

	private void search(String query) {
		// Cancelling the running task stops its onPostExecute from posting outdated results.
		if (mSearchAsyncTask != null) {
			mSearchAsyncTask.cancel(true);
		}

		// mQuery is set before the task starts, so isEqualToQuery accepts this search's result
		// event.
		setSearchQueryText(query);

		mSearchAsyncTask = new SearchAsyncTask();
		mSearchAsyncTask.execute(query);

		//save state in preferences
		getPreferences(Context.MODE_PRIVATE).edit()
				.putString(getString(R.string.pref_key_last_search), query)
				.commit();

		// The search field is collapsed after a submit, once the menu exists.
		if (mMenu != null) {
			MenuItemCompat.collapseActionView(mMenu
					.findItem(R.id.menu_item_search));
		}
	}

	private void setSearchQueryText(String query)
	{
		mQuery = query;
		// A null or empty query shows the "search nearby" prompt in italics; otherwise the query
		// is shown in the normal style.
		if(TextUtils.isEmpty(query))
		{
			mTitle.setText(R.string.search_nearby);
			mTitle.setTypeface(mTitle.getTypeface(), Typeface.ITALIC);
		}
		else
		{
			mTitle.setText(query);
			mTitle.setTypeface(Typeface.create(mTitle.getTypeface(), Typeface.NORMAL));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only place ids are saved; PlaceManager.getPlaces turns them back into places on restore.
		if (mSearchResults != null) {
			outState.putStringArrayList(PLACE_LIST_KEY,
					PlaceManager.getIds(mSearchResults));
		}

		outState.putInt(LAST_FRAG_KEY, mLastFrag);

		// save the query unless it's null

		if(mQuery != null)
		{
			// When the query is null it is not saved, so mQuery stays null after restore.
			outState.putString(SEARCH_QUERY_KEY, mQuery);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.search, menu);

		mMenu = menu;

		//  Associate searchable configuration with the SearchView
		SearchManager searchManager =
			(SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final MenuItem searchMenuItem = menu.findItem(R.id.menu_item_search);

		final SearchView searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setSearchableInfo(
			searchManager.getSearchableInfo(getComponentName()));

		// watch when the menu item action view is expanded or collapsed

		MenuItemCompat.setOnActionExpandListener(searchMenuItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem menuItem) {
						// Posted so it runs after expansion finishes: the field is prefilled with
						// mQuery without submitting it, and the toggles are hidden.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								searchView.setQuery(mQuery, false);
								updateMenu();
							}
						});
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem menuItem) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateMenu();
							}
						});
						return true;
					}
				});


		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					MenuItemCompat.collapseActionView(searchMenuItem);
				}
			}
		});

		// Sets the toggle state for the menu that has just been created.
		updateMenu();

		return true;
	}

	/**
	 * Returns false when the menu or the search item does not exist yet.
	 */
	private boolean isSearchExpanded()
	{
		if(mMenu != null)
		{
			MenuItem searchView = mMenu.findItem(R.id.menu_item_search);
			if(searchView != null)
			{
				return MenuItemCompat.isActionViewExpanded(searchView);
			}
		}
		return false;
	}

	private void expandSearch()
	{
		if (mMenu != null)
		{
			MenuItem searchView = mMenu.findItem(R.id.menu_item_search);

			if (searchView != null)
			{
				MenuItemCompat.expandActionView(searchView);
			}
		}
	}

	/**
	 * Shows exactly one toggle while search is collapsed. For example, with mShowingMapList true,
	 * the list item is visible and the map item is hidden; with search expanded, both are hidden.
	 */
	private void updateMenu() {

		// the list/map toggles are disabled while a search is loading or has no results

		if (mMenu != null) {
			boolean showSearch = MenuItemCompat.isActionViewExpanded(mMenu.findItem(R.id.menu_item_search));

			boolean enabled = true;
			if (mLastFrag == SEARCH_LOADING || mLastFrag == SEARCH_EMPTY) {
				enabled = false;
			}

			MenuItem listItem = mMenu.findItem(R.id.menu_item_list);
			if (listItem != null) {
				listItem.setVisible(mShowingMapList && !showSearch);
				listItem.setEnabled(enabled);
				// Disabled icons are dimmed to an alpha of 153 out of 255.
				listItem.getIcon().setAlpha(enabled ? 255 : 153);
			}

			MenuItem mapItem = mMenu.findItem(R.id.menu_item_map);
			if (mapItem != null) {
				mapItem.setVisible(!mShowingMapList && !showSearch);
				mapItem.setEnabled(enabled);
				mapItem.getIcon().setAlpha(enabled ? 255 : 153);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.menu_item_map:

				showResultsListMap();
				updateMenu();

				break;

			case R.id.menu_item_list:
				showResultsList();
				updateMenu();

				break;

			default:

				handled = super.onOptionsItemSelected(item);

				break;
		}

		return handled;

	}

	/**
	 * Records the state first, then shows the view for it; a value matching no case shows nothing.
	 */
	private void showLastFrag(int last)
	{
		mLastFrag = last;

		switch(last)
		{
			case SEARCH_EMPTY:
				showEmpty();
				break;

			case SEARCH_LOADING:
				showLoading();
				break;

			case LIST:
				showResultsList();
				break;

			case MAP:
				showResultsListMap();
				break;

		}
	}

	/**
	 * One SearchProgressFragment serves both the loading state and the empty state; the flag picks
	 * which of its views is shown.
	 */
	private void showLoadingFragment(boolean show)
	{
		String tag = SearchProgressFragment.TAG;
		SearchProgressFragment frag = (SearchProgressFragment) getSupportFragmentManager().findFragmentByTag(tag);
		if(frag == null)
		{
			frag = SearchProgressFragment.newInstance();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, frag, tag).commit();

		if(show)
		{
			frag.showLoadingView();
		}

		else
		{
			frag.showContentView();
		}

		updateMenu();
	}

	private void showEmpty()
	{
		showLoadingFragment(false);
		mLastFrag = SEARCH_EMPTY;
	}

	private void showLoading()
	{
		showLoadingFragment(true);
		mLastFrag = SEARCH_LOADING;
	}

	private void showResultsList()
	{
		// The list appears only for a non-empty result set; null or empty results show the empty
		// view.
		if(mSearchResults != null && mSearchResults.size() > 0)
		{
			String tag = PlaceListFragment.TAG;
			mListFragment = (PlaceListFragment) getSupportFragmentManager().findFragmentByTag(tag);
			if(mListFragment == null)
			{
				// A new list starts at the map fragment's current item, so switching views keeps
				// the selected place.
				mListFragment = PlaceListFragment.newInstance((mListMapFragment != null ? mListMapFragment.getCurrentItem() : 0), mSearchResults);
			}
			else
			{
				mListFragment.setPlaces(mSearchResults);
			}

			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mListFragment, tag).commit();

			mLastFrag = LIST;
			mShowingMapList = false;
			updateMenu();
		}
		else
		{
			showEmpty();
		}
	}

	private void showResultsListMap()
	{
		if(mSearchResults != null && mSearchResults.size() > 0)
		{
			String tag = PlaceListMapFragment.TAG;
			mListMapFragment = (PlaceListMapFragment) getSupportFragmentManager().findFragmentByTag(tag);
			if(mListMapFragment == null)
			{
				// Likewise, a new map starts at the list fragment's current item.
				mListMapFragment = PlaceListMapFragment.newInstance((mListFragment != null ? mListFragment.getCurrentItem() : 0), mSearchResults);
			}
			else
			{
				mListMapFragment.setPlaces(mSearchResults);
			}

			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mListMapFragment, tag).commit();

			mLastFrag = MAP;
			mShowingMapList = true;
			updateMenu();
		}
		else
		{
			showEmpty();
		}
	}

	private void setSearchResults(ArrayList<Place> places)
	{
		mSearchResults = places;
		// Sorts the shared list in place with Place.PlaceDistanceComparator before either view
		// receives it.
		Collections.sort(mSearchResults, new Place.PlaceDistanceComparator());
		if(mShowingMapList)
		{
			showResultsListMap();
		}
		else
		{

			showResultsList();
		}
	}

	public void onEventMainThread(final OnPlaceSearchResultsReturnedEvent e)
	{
		// Results for any other query (for example, from an earlier search) are dropped.
		if(isEqualToQuery(e.query))
		{
			setSearchResults(e.places);
		}
	}

	/**
	 * Null-aware equality: two nulls match, and null matches no string.
	 */
	private boolean isEqualToQuery(String query)
	{
		boolean response = false;
		if(mQuery == null)
		{
			if(query == null)
			{
				response = true;
			}
		}
		else
		{
			response = mQuery.equals(query);
		}
		return response;
	}

	private class SearchAsyncTask extends AsyncTask<String, Void, ArrayList<Place>>
	{
		String mSearch;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			showLoading();
		}

		@Override
		protected ArrayList<Place> doInBackground(String... strings)
		{
			// Kept so onPostExecute can tag the event with the query it answers.
			mSearch = strings[0];
			// an empty query searches only the immediate neighbourhood
			int radius = 24000;
			if(Strings.isNullOrEmpty(mSearch))
			{
				// The search radius is 24000, or 1000 when the query is null or empty.
				radius = 1000;
			}
			LatLng ltlng = getLastKnownLocation();
			// Without a last known location no search is made; the empty list leads to the empty
			// view.
			return (ltlng != null ? PlaceManager.search(strings[0], ltlng, radius) : new ArrayList<Place>());
		}

		@Override
		protected void onPostExecute(ArrayList<Place> places)
		{
			super.onPostExecute(places);
			// Posted sticky so that the event can still be delivered to a subscriber that
			// registers afterwards, such as a recreated activity.
			EventBus.getDefault().postSticky(new OnPlaceSearchResultsReturnedEvent(mSearch, places));
		}
	}

}
