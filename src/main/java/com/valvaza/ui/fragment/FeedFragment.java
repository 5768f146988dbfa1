/*
 * Shows a feed of entries in one of two forms, chosen by the arguments from newInstance: a list
 * with pull-to-refresh and a floating post button, or an adaptable linear layout. initialize does
 * its work once, and the handler calls it when the host activity's Google API connection event
 * arrives. It narrows the filters to a place, user or location, shows locally stored entries for
 * friends-only feeds, then calls onRefresh. onRefresh starts an UpdateFeedAsyncTask tagged with
 * this fragment's UUID, and the matching retrieval event passes the results to setData. Entry
 * callbacks open other screens or send like and report requests.
 */
package com.valvaza.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.gms.maps.model.LatLng;
import com.valvaza.R;
import com.valvaza.events.OnFeedItemsRetrievedEvent;
import com.valvaza.events.OnGoogleApiConnectedEvent;
import com.valvaza.model.FeedItem;
import com.valvaza.model.Filters;
import com.valvaza.model.LocationQuery;
import com.valvaza.model.NearQuery;
import com.valvaza.model.persist.FeedEntry;
import com.valvaza.model.query.LikePost;
import com.valvaza.model.query.ReportPost;
import com.valvaza.services.Data;
import com.valvaza.services.KinveyRequestFactory;
import com.valvaza.services.ResultCallback;
import com.valvaza.services.UpdateFeedAsyncTask;
import com.valvaza.ui.activity.BaseActivity;
import com.valvaza.ui.activity.FeedItemActivity;
import com.valvaza.ui.activity.PlaceDetailsActivity;
import com.valvaza.ui.activity.PostActivity;
import com.valvaza.ui.activity.UserPageActivity;
import com.valvaza.ui.adapter.FeedAdapter;
import com.valvaza.ui.adapter.FeedLoadingAdapter;
import com.valvaza.ui.view.AbsolutePopupView;
import com.valvaza.ui.view.AdaptableLinearLayout;
import com.valvaza.ui.view.tutorial.TutorialItem;
import com.valvaza.utils.LocationUtils;
import com.melnykov.fab.FloatingActionButton;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class FeedFragment extends LoadingContentFragment implements FeedEntry.OnFeedEntryClickedListener,
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	private static final String TAG = FeedFragment.class.getSimpleName();

	public static final String FILTER_TYPE_KEY = "filter_type_key";
	public static final String LIST_TYPE_KEY = "list_type_key";
	public static final String TYPE_ID_KEY = "type_id_key";
	public static final String FRIENDS_ONLY_KEY = "friends_only_key";

	public static final String FILTER_BY_PLACE = "place";
	public static final String FILTER_BY_USER = "user";
	public static final String FILTER_BY_LOCATION = "location";

	/**
	 * The filter type, list flag, filter item id and friends-only flag go into the arguments
	 * bundle, which onCreateContentView and initialize read back.
	 */
	public static FeedFragment newInstance(String type, boolean isList, String filterItemId, boolean friendsOnly) {
		FeedFragment f = new FeedFragment();
		Bundle ofJoy = new Bundle();
		ofJoy.putString(FILTER_TYPE_KEY, type);
		ofJoy.putBoolean(LIST_TYPE_KEY, isList);
		ofJoy.putString(TYPE_ID_KEY, filterItemId);
		ofJoy.putBoolean(FRIENDS_ONLY_KEY, friendsOnly);
		f.setArguments(ofJoy);
		return f;
	}


	@InjectView(R.id.swipe_refresh_layout)
	@Optional
	SwipeRefreshLayout mRefreshLayout;

	@InjectView(R.id.list_view)
	@Optional
	ListView mListView;

	@InjectView(R.id.fab)
	@Optional
	FloatingActionButton mFab;

	@InjectView(R.id.message)
	@Optional
	TextView mEmptyFeedMessage;

	@InjectView(R.id.empty)
	@Optional
	View mEmptyView;

	/**
	 * Guards initialize so the filters are built and the first refresh is sent only once per
	 * fragment instance.
	 */
	private boolean mIsInitialized = false;
	private boolean mIsFriendsOnly;
	private boolean mIsList;
	private Filters mFilters;
	private String mFilterType;
	private String mFilterItemId;
	/**
	 * This is the outermost adapter: animation wrapping loading wrapping FeedAdapter. It stays
	 * null until setData first receives non-null entries, which is why onResume checks it.
	 */
	private AnimationAdapter mFeedAdapter;
	/**
	 * setData clears and extends this same list rather than replacing it, then notifies the
	 * adapter.
	 */
	private ArrayList<FeedEntry> mData;
	/**
	 * This random per-instance id is sent with each refresh task. onEventMainThread ignores
	 * retrieval events that carry another id, so results go only to the fragment that asked for
	 * them.
	 */
	private UUID mFragUuid = UUID.randomUUID();
	private AdaptableLinearLayout mLinearLayout;
	/**
	 * The first visible row and its top offset from the previous onScroll call, compared against
	 * the next call to tell the scroll direction.
	 */
	private int mOldFirstVisibleItem;
	private int mOldTop;

	@Override
	protected Queue<TutorialItem> getTutorial() {
		// Returns null for the linear variant. A friends-only list gets three steps (whole view,
		// post button, refresh layout); any other list gets a single explore step.
		Queue<TutorialItem> items = null;
		if (mIsList) {
			items = new LinkedList<>();
			if (mIsFriendsOnly) {
				items.add(new TutorialItem(R.string.tutorial_feed_home, AbsolutePopupView.PopupDirection.CENTER, getView(), true));
				items.add(new TutorialItem(R.string.tutorial_feed_post, AbsolutePopupView.PopupDirection.UP, mFab));
				items.add(new TutorialItem(R.string.tutorial_feed_search, AbsolutePopupView.PopupDirection.DOWN, mRefreshLayout));
			} else {
				items.add(new TutorialItem(R.string.tutorial_explore, AbsolutePopupView.PopupDirection.CENTER, getView(), true));
			}
		}
		return items;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle ofJoy = getArguments();
		mIsFriendsOnly = ofJoy.getBoolean(FRIENDS_ONLY_KEY);
		mIsList = ofJoy.getBoolean(LIST_TYPE_KEY);

		View returnView;
		// The list flag is read before inject because the two layouts differ, and only the list
		// branch below touches mRefreshLayout and mListView.
		if (mIsList) {
			returnView = inflater.inflate(R.layout.frag_feed, container, false);
		} else {
			mLinearLayout = (AdaptableLinearLayout) inflater.inflate(R.layout.place_feed, container, false);
			returnView = mLinearLayout;
		}

		mFilters = new Filters();
		mFilterType = ofJoy.getString(FILTER_TYPE_KEY);
		mFilterItemId = ofJoy.getString(TYPE_ID_KEY);

		ButterKnife.inject(this, returnView);

		if (mIsList) {
			mRefreshLayout.setOnRefreshListener(this);
			mRefreshLayout.setColorScheme(
					R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3,
					R.color.refresh_color_4);
			mListView.setOnScrollListener(this);
		} else {
			// In the linear variant the empty message comes from a separately inflated empty
			// layout, so this overwrites whatever inject put in mEmptyFeedMessage.
			View emptyView = inflater.inflate(R.layout.empty, container, false);
			mEmptyFeedMessage = (TextView) emptyView.findViewById(R.id.message);
			mLinearLayout.setEmptyView(emptyView);
		}
		registerForEvents(true);
		return returnView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on return so entry changes made while paused show up.
		if (mFeedAdapter != null) {
			mFeedAdapter.notifyDataSetChanged();
		}
	}

	public void initialize() {
		if (!mIsInitialized) {
			mIsInitialized = true;

			showLoadingView();

			ArrayList<FeedEntry> entries = null;

			switch (mFilterType) {

				case FILTER_BY_PLACE:
					if (mIsFriendsOnly) {
						// Only friends-only feeds load locally stored entries; in every case the
						// filter is narrowed to the single item id from the arguments.
						entries = Data.getByQuery(FeedEntry.class, ArrayList.class, "placeId", mFilterItemId, "creationTime", true);
					}
					ArrayList<String> places = new ArrayList<>();
					places.add(mFilterItemId);
					mFilters.setPlaces(places);
					mEmptyFeedMessage.setText(R.string.feed_empty_place);
					break;

				case FILTER_BY_USER:
					if (mIsFriendsOnly) {
						entries = Data.getByQuery(FeedEntry.class, ArrayList.class, "userId", mFilterItemId, "creationTime", true);
					}
					ArrayList<String> users = new ArrayList<>();
					users.add(mFilterItemId);
					mFilters.setUser(users);
					mEmptyFeedMessage.setText(R.string.feed_empty_user);
					break;

				case FILTER_BY_LOCATION:
					if (mIsFriendsOnly) {
						entries = Data.getByQuery(FeedEntry.class, ArrayList.class, "isFriend", mIsFriendsOnly, "creationTime", true);
					}
					// Without a last known location no location filter is set. Otherwise the
					// radius is read as a float dimension, treated as miles and converted to
					// meters.
					LatLng latLng = ((BaseActivity) getActivity()).getLastKnownLocation();
					TypedValue maxDistance = new TypedValue();
					getResources().getValue(R.dimen.feed_filter_default_distance, maxDistance, true);
					if (latLng != null) {
						mFilters.setLocation(new LocationQuery(new NearQuery(latLng.latitude, latLng.longitude, LocationUtils.milesToMeter(maxDistance.getFloat()))));
					}
					break;

				default:
					break;
			}

			// For friends-only feeds this message replaces the one set in the switch.
			if (mIsFriendsOnly) {
				mEmptyFeedMessage.setText(R.string.feed_empty_no_friends);
			}

			// If there are some items in the database, first display them
			if (entries != null && entries.size() > 0) {
				// mData is still null here, so this builds the adapter chain from the stored
				// entries.
				setData(entries, false, false);
			}

			// and then try to retrieve the latest items from the web
			if (mRefreshLayout != null) {
				mRefreshLayout.setRefreshing(true);
			}
			// Once stored entries are shown, onRefresh asks only for entries newer than the first
			// one.
			onRefresh();
		}
	}

	@Override
	public void onCommentClicked(FeedEntry feedEntry) {
		Intent intent = new Intent(getActivity(), FeedItemActivity.class);
		// Opens the item detail with a flag to start commenting. SINGLE_TOP reuses that screen if
		// it is already on top.
		intent.putExtra("extra_feed_item_id", feedEntry.getItemId());
		intent.putExtra("extra_intend_to_comment", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void onImageClicked(String userId) {
		Intent intent = new Intent(getActivity(), UserPageActivity.class);
		intent.putExtra("extra_key_user_id", userId);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void onLikeClicked(final FeedEntry feedEntry) {
		// Requests the opposite of the current liked state. On success the entry takes the
		// returned state, is redrawn and saved locally. A null result or a failure shows a toast
		// and redraws the row with its unchanged state.
		KinveyRequestFactory.newLikePostRequest(feedEntry.getPayload().getPostId(),
				!feedEntry.getPayload().isLiked())
				.withResultCallback(new ResultCallback<LikePost>() {
					@Override
					public void onSuccess(LikePost result) {
						if (result != null) {
							feedEntry.setLiked(result.isLiked());
							mFeedAdapter.notifyDataSetChanged();
							Data.put(feedEntry);
						} else {
							likeFailed();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						likeFailed();
						Log.e(TAG, "FAILED TO LIKE", error);
					}

					private void likeFailed() {
						showToast(getString(R.string.like_error), true);
						mFeedAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onPlaceClicked(String placeId) {
		Intent i = new Intent(getActivity(), PlaceDetailsActivity.class);
		i.putExtra("extra_id", placeId);
		startActivity(i);
	}

	@Override
	public void onReportAbuseClicked(FeedEntry feedEntry) {
		KinveyRequestFactory.reportAbusePost(feedEntry.getPayload().getPostId())
				.withResultCallback(new ResultCallback<ReportPost>() {
					@Override
					public void onSuccess(ReportPost result) {
						// Reporting only shows a toast; the entry stays in the feed.
						showToast(R.string.report_abuse_success, true);
					}

					@Override
					public void onFailure(Throwable error) {
						showToast(R.string.report_abuse_failed, true);
					}
				});
	}


	@Override
	public void onFeedItemClicked(FeedEntry feedEntry) {
		Intent intent = new Intent(getActivity(), FeedItemActivity.class);
		intent.putExtra("extra_feed_item_id", feedEntry.getItemId());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Optional
	@OnClick(R.id.fab)
	public void onFabClicked() {
		// Reached from the debounced listener bound in the view injector.
		startActivity(new Intent(getActivity(), PostActivity.class));
	}

	////////////////// Private /////////////////

	private void setData(ArrayList<FeedEntry> entries, boolean inFront, boolean clearFirst) {

		// Null entries change no data, but the content view is still shown below. For example,
		// with inFront, mData [B,A] plus entries [D,C] becomes [D,C,B,A]; clearFirst empties the
		// list first so the new entries replace it.
		if (entries != null) {

			if (clearFirst && mData != null) {
				mData.clear();
			}

			if (mData == null) {
				mData = new ArrayList<>(entries);
				// The list gets the animated chain, while the linear layout gets only the plain
				// FeedAdapter. Later notifications still go through mFeedAdapter.
				FeedAdapter coreAdapter = new FeedAdapter(getActivity(), mData, this);
				FeedLoadingAdapter loadingAdapter = new FeedLoadingAdapter(coreAdapter, mFilters, mIsFriendsOnly);
				mFeedAdapter = new SwingBottomInAnimationAdapter(loadingAdapter);
				if (mIsList) {
					mFeedAdapter.setAbsListView(mListView);
					mListView.setAdapter(mFeedAdapter);
				} else {
					mLinearLayout.setAdapter(coreAdapter);
				}
			} else {

				if (inFront) {
					mData.addAll(0, entries);
				} else {
					mData.addAll(entries);
				}

				mFeedAdapter.notifyDataSetChanged();
			}

			if (mEmptyView != null) {
				// The empty view shows whenever the list is empty after the update, including when
				// a refresh returned nothing.
				mEmptyView.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}

		showContentView();
	}

	@Override
	public void showContentView() {
		final View v = this.getView();
		if (v != null) {
			// The tutorial waits for the next pre-draw so the target views are laid out. The
			// listener removes itself so it runs once, although each call to this method adds a
			// new one.
			v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					v.getViewTreeObserver().removeOnPreDrawListener(this);
					if (mIsList) {
						if (mIsFriendsOnly) {
							showTutorial(getString(R.string.pref_key_tutorial_feed));
						} else {
							showTutorial(getString(R.string.pref_key_tutorial_explore));
						}
					}
					return true;
				}
			});
		}
		super.showContentView();
	}

	////////////////// Events /////////////////

	public void onEventMainThread(OnFeedItemsRetrievedEvent event) {
		// Events from other fragments' tasks are dropped. tooMany makes the retrieved entries
		// replace the list instead of being prepended.
		if (mFragUuid.equals(event.uuid)) {

			if (mRefreshLayout != null) {
				mRefreshLayout.setRefreshing(false);
			}

			setData(event.feedEntries, true, event.tooMany);
		}
	}


	public void onEventMainThread(OnGoogleApiConnectedEvent event) {
		// Only the host activity's connection triggers initialize, and its guard makes repeated
		// events harmless.
		if (getActivity() != null && getActivity().equals(event.baseActivity)) {
			this.initialize();
		}
	}

	///////////// Interface Implementations //////////

	/**
	 * The fragment's UUID is passed to the AsyncTask so that its completion event
	 * can be matched to this fragment.
	 */
	@Override
	public void onRefresh() {
		// Fetches only entries newer than the top one. If that entry has no creation time, no
		// request is sent and the refresh spinner stops.
		if (mData != null && mData.size() > 0) {
			// Relies on the first entry being the newest, since retrieved entries are prepended.
			FeedEntry entry = mData.get(0);
			FeedItem item = entry.getPayload();

			if (item != null && item.getCreationTime() != null) {
				new UpdateFeedAsyncTask.UpdateFeedAsyncTaskBuilder(mFilters)
						.setUUID(mFragUuid)
						.setLimit(-1)
						.setGreaterThanTime(new Date(item.getCreationTime().getValue()))
						.setFromFriends(mIsFriendsOnly)
						.build()
						.execute();
			} else if (mRefreshLayout != null) {
				mRefreshLayout.setRefreshing(false);
			}
		} else {
			// With no data yet, the fetch has no time bound and no explicit limit.
			new UpdateFeedAsyncTask.UpdateFeedAsyncTaskBuilder(mFilters)
					.setUUID(mFragUuid)
					.setFromFriends(mIsFriendsOnly)
					.build()
					.execute();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Show the FAB when the listview scrolls up, hide it when scrolling down.
	 */
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// While the empty view shows, the button is forced visible and the saved scroll position
		// is left unchanged.
		if (mEmptyView != null && mEmptyView.isShown()) {
			mFab.show(true);
		} else {
			int top = 0;
			View view = absListView.getChildAt(0);
			if (view != null) {
				top = view.getTop();
			}

			// Example with the same first row: a top offset moving from -40 to -10 means the
			// content moved down, so the button shows. Moving from -10 to -40 hides it, and an
			// equal offset leaves it as it is. When the first row changes, a lower index counts as
			// scrolling up.
			if (firstVisibleItem == mOldFirstVisibleItem) {
				if (top > mOldTop) {
					mFab.show();
				} else if (top < mOldTop) {
					mFab.hide();
				}
			} else {
				if (firstVisibleItem < mOldFirstVisibleItem) {
					mFab.show();
				} else {
					mFab.hide();
				}
			}

			// These values are saved for the next call. They update only outside the empty-view
			// branch, so after the empty view hides, the first comparison uses the older values.
			mOldTop = top;
			mOldFirstVisibleItem = firstVisibleItem;
		}
	}
}
