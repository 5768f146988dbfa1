/*
 * Builds deferred requests against a Kinvey backend. Each public factory method pairs a
 * ResultLocker with a Runnable inside a KinveyRequest, and the blocking Kinvey call happens only
 * when that Runnable runs. The Runnable then releases the locker with either the result or the
 * caught exception. Private helpers (getList, save, delete, count, doesExist) do the shared
 * call-then-release work, and getAppData binds each collection to one shared in-memory LRU cache.
 * initializeFactory sets the static cache, context and store map that getAppData and
 * getOfflineDataStore read. User and post lookups check the local Data store before the network
 * and write fetched users back into it.
 */
package com.valvaza.services;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.json.GenericJson;
import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.valvaza.app.Kinvey;
import com.valvaza.model.BucketListItem;
import com.valvaza.model.Comment;
import com.valvaza.model.FeedItem;
import com.valvaza.model.FeedResults;
import com.valvaza.model.Filters;
import com.valvaza.model.GoBackGenericJson;
import com.valvaza.model.ImageResults;
import com.valvaza.model.Place;
import com.valvaza.model.Post;
import com.valvaza.model.SearchResults;
import com.valvaza.model.User;
import com.valvaza.model.persist.FeedEntry;
import com.valvaza.model.persist.UserEntry;
import com.valvaza.model.query.LikePost;
import com.valvaza.model.query.ReportPost;
import com.kinvey.android.AsyncAppData;
import com.kinvey.android.offline.SqlLiteOfflineStore;
import com.kinvey.java.AppData;
import com.kinvey.java.Query;
import com.kinvey.java.cache.Cache;
import com.kinvey.java.cache.CachePolicy;
import com.kinvey.java.cache.InMemoryLRUCache;
import com.kinvey.java.core.MediaHttpUploader;
import com.kinvey.java.core.MetaUploadProgressListener;
import com.kinvey.java.model.FileMetaData;
import com.kinvey.java.query.AbstractQuery;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class KinveyRequestFactory {

	private static final String TAG = KinveyRequestFactory.class.getSimpleName();

	/**
	 * Page size for getUsersPlaces; with skip = 20 a caller gets the second page of 20.
	 */
	private static final int MAX_PLACES = 20;

	/**
	 * One cache shared by every AppData that getAppData creates, so all collections draw on the
	 * same LRU memory.
	 */
	private static Cache sAppDataCache;
	private static Context sAppContext;
	/**
	 * Holds one offline store per model class, filled lazily by getOfflineDataStore.
	 */
	private static Map<Class, SqlLiteOfflineStore> sOfflineStore;

	/**
	 * Only the first call takes effect, because the null check on sAppDataCache skips later calls
	 * even if they pass a different context.
	 */
	public static void initializeFactory(Context appContext) {
		if (sAppDataCache == null) {
			sAppContext = appContext;
			sAppDataCache = new InMemoryLRUCache();
			sOfflineStore = new HashMap<Class, SqlLiteOfflineStore>();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> KinveyRequest<T> createEndpointRequest(final Class<T> clazz, final String endpoint, final Object param, final ResultLocker<T> locker) {
		return new KinveyRequest<T>(new Runnable() {
			@Override
			public void run() {
				try {
					T result = Kinvey.client().customEndpoints(clazz).callEndpointBlocking(endpoint, param).execute();
					locker.releaseSuccess(result);
				} catch (IOException e) {
					locker.releaseFail(e);
				}
			}
		}, locker);
	}

	/**
	 * Hands the whole array matched by the query to the locker, in the order the server returns
	 * it.
	 */
	private static <T> void getList(Query q, AppData<T> appData, ResultLocker<T[]> locker) {
		try {
			T[] results = appData.getBlocking(q).execute();
			locker.releaseSuccess(results);
		} catch (IOException e) {
			locker.releaseFail(e);
		}
	}

	/**
	 * Same as the query form, but looks records up by their ids.
	 */
	private static <T> void getList(String[] ids, AppData<T> appData, ResultLocker<T[]> locker) {
		try {
			T[] results = appData.getBlocking(ids).execute();
			locker.releaseSuccess(results);
		} catch (IOException e) {
			locker.releaseFail(e);
		}
	}

	// Fetches by query and merges the results with already known items, sorted by the comparator if given.
	private static <T> void getList(Query q, AppData<T> appData, ResultLocker<T[]> locker, T[] preFetchedResults, Class<T> clazz, Comparator<T> comparator) {
		try {
			T[] t = appData.getBlocking(q).execute();
			// Merging happens only when both arrays exist. If the fetch yields null, the
			// prefetched items are dropped and null is released. If nothing was prefetched, the
			// fetched array passes through unsorted. Example: 2 cached and 3 fetched give a 5-slot
			// array, cached items first, then sorted by the comparator.
			if (preFetchedResults != null && t != null) {
				// A generic T[] cannot be created directly, so reflection builds the array with
				// clazz as its component type.
				T[] res = (T[]) Array.newInstance(clazz, t.length + preFetchedResults.length);
				System.arraycopy(preFetchedResults, 0, res, 0, preFetchedResults.length);
				System.arraycopy(t, 0, res, preFetchedResults.length, t.length);
				t = res;
				if (comparator != null) {
					Arrays.sort(t, comparator);
				}
			}
			locker.releaseSuccess(t);
		} catch (IOException e) {
			locker.releaseFail(e);
		}
	}

	private static <T> void save(T item, AppData<T> appData, ResultLocker<T> locker) {
		try {
			// Releases the entity as returned by the save call, not the argument, so
			// server-assigned fields reach the caller.
			locker.releaseSuccess(appData.saveBlocking(item).execute());
		} catch (IOException e) {
			locker.releaseFail(e);
		}
	}

	/**
	 * Deletes every record matching the query and then releases the locally built item, because
	 * the delete call's own result is not passed on.
	 */
	private static <T> void delete(Query q, T itemToBeDeleted, AppData<T> appData, ResultLocker<T> locker) {
		try {
			appData.deleteBlocking(q).execute();
			locker.releaseSuccess(itemToBeDeleted);
		} catch (IOException e) {
			locker.releaseFail(e);
		}
	}

	/**
	 * Only the "_result" value of the first aggregation row is read. A null or empty aggregation
	 * counts as 0.
	 */
	private static <T extends GenericJson> void count(ArrayList<String> fields, Query q, AppData<T[]> appData, ResultLocker<BigDecimal> locker) {
		try {
			T[] aggregation = appData.countBlocking(fields, q).execute();
			if (aggregation != null && aggregation.length > 0) {
				BigDecimal res = (BigDecimal) aggregation[0].get("_result");
				locker.releaseSuccess(res);
			} else {
				locker.releaseSuccess(new BigDecimal(0));
			}
		} catch (IOException e) {
			locker.releaseFail(e);
		}
	}

	/**
	 * Uses the same aggregation as count but reports only whether the first row's count is above
	 * zero; no rows means false.
	 */
	private static <T extends GenericJson> void doesExist(ArrayList<String> fields, Query q, AppData<T[]> appData, ResultLocker<Boolean> locker) {
		try {
			T[] aggregation = appData.countBlocking(fields, q).execute();
			if (aggregation != null && aggregation.length > 0) {
				BigDecimal res = (BigDecimal) aggregation[0].get("_result");
				locker.releaseSuccess(res.intValue() > 0);
			} else {
				locker.releaseSuccess(false);
			}
		} catch (IOException e) {
			locker.releaseFail(e);
		}
	}

	/**
	 * The user id is read when the Runnable runs, not when the request is built. Liking saves a
	 * new LikePost. Unliking deletes every postLikes record matching both this user and this post,
	 * then releases the unsaved like object.
	 */
	public static KinveyRequest<LikePost> newLikePostRequest(final String postId, final boolean liked) {
		final ResultLocker<LikePost> locker = new ResultLocker<LikePost>();
		return new KinveyRequest<LikePost>(new Runnable() {
			@Override
			public void run() {
				String userId = Kinvey.client().user().getId();
				LikePost like = new LikePost();
				like.setLiked(liked);
				like.setUserId(userId);
				like.setPostId(postId);

				AsyncAppData<LikePost> appData = getAppData("postLikes", LikePost.class);
				if (liked) {
					save(like, appData, locker);
				} else {
					Query qUserId = Kinvey.client().query().equals("userId", userId);
					Query qPostId = Kinvey.client().query().equals("postId", postId);
					delete(qUserId.and(qPostId), like, appData, locker);
				}
			}
		}, locker);
	}

	/**
	 * Mirrors the like request for the bucketList collection: true saves a new item, false deletes
	 * all items for this user and place.
	 */
	public static KinveyRequest<BucketListItem> newGoThere(final String placeId, final boolean wouldGoThere) {
		final ResultLocker<BucketListItem> locker = new ResultLocker<BucketListItem>();
		return new KinveyRequest<BucketListItem>(new Runnable() {
			@Override
			public void run() {
				String userId = Kinvey.client().user().getId();
				BucketListItem item = new BucketListItem();
				item.setWouldGo(wouldGoThere);
				item.setUserId(userId);
				item.setPlaceId(placeId);

				AsyncAppData<BucketListItem> appData = getAppData("bucketList", BucketListItem.class);
				if (wouldGoThere) {
					save(item, appData, locker);
				} else {
					Query qUserId = Kinvey.client().query().equals("userId", userId);
					Query qPlaceId = Kinvey.client().query().equals("placeId", placeId);
					delete(qUserId.and(qPlaceId), item, appData, locker);
				}
			}
		}, locker);
	}

	/**
	 * Always saves a new postAbuse record; there is no path that withdraws a report.
	 */
	public static KinveyRequest<ReportPost> reportAbusePost(final String postId) {
		final ResultLocker<ReportPost> locker = new ResultLocker<ReportPost>();
		return new KinveyRequest<ReportPost>(new Runnable() {
			@Override
			public void run() {
				String userId = Kinvey.client().user().getId();
				ReportPost reportPost = new ReportPost();
				reportPost.setUserId(userId);
				reportPost.setPostId(postId);

				AsyncAppData<ReportPost> appData = getAppData("postAbuse", ReportPost.class);
				save(reportPost, appData, locker);
			}
		}, locker);
	}

	public static KinveyRequest<SearchResults> placeSearch(String term, LatLng position, int radius) {
		// QueryObjectFactory builds the request body, and the "search" endpoint answers with
		// SearchResults.
		GoBackGenericJson request = QueryObjectFactory.getPlaceSearchQuery(term, position, radius);
		ResultLocker<SearchResults> locker = new ResultLocker<SearchResults>();
		return createEndpointRequest(SearchResults.class, "search", request, locker);
	}

	/**
	 * Same endpoint pattern as placeSearch, against "feedV2" with a body built from the filters.
	 */
	public static KinveyRequest<FeedResults> getFeedItems(Filters filters) {
		GoBackGenericJson request = QueryObjectFactory.getFeedPostsQuery(filters);
		ResultLocker<FeedResults> locker = new ResultLocker<FeedResults>();
		return createEndpointRequest(FeedResults.class, "feedV2", request, locker);
	}

	/**
	 * Endpoint request to "images"; fromType and id only shape the body that QueryObjectFactory
	 * builds.
	 */
	public static KinveyRequest<ImageResults> getImages(String fromType, String id) {
		GoBackGenericJson request = QueryObjectFactory.getImagesQuery(fromType, id);
		ResultLocker<ImageResults> locker = new ResultLocker<ImageResults>();
		return createEndpointRequest(ImageResults.class, "images", request, locker);
	}

	/**
	 * Serves the user from the local Data store and goes to the network only when there is no
	 * entry or the entry has no payload. Unlike getPosts, it never checks staleness, so a cached
	 * user is returned as is.
	 */
	public static KinveyRequest<User> getUser(final String userId) {
		final ResultLocker<User> locker = new ResultLocker<User>();
		return new KinveyRequest<User>(new Runnable() {
			@Override
			public void run() {
				UserEntry entry = Data.getByItemId(UserEntry.class, userId);
				if (entry == null) {
					entry = new UserEntry();
				}
				if (entry.getPayload() == null) {
					try {
						Query qUserId = Kinvey.client().query().equals("_id", userId);
						User user = new User();
						// Takes the first match. A query with no match throws
						// ArrayIndexOutOfBoundsException, which the catch below reports as a
						// failure.
						user.copyFrom(Kinvey.client().user().retrieveBlocking(qUserId).execute()[0]);
						entry.setPayload(user);
						Data.put(entry);
					} catch (IOException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
						locker.releaseFail(e);
						return;
					}
				}
				locker.releaseSuccess(entry.getPayload());
			}
		}, locker);
	}

	public static KinveyRequest<User[]> getUsersByGoogleIds(String[] googleIds) {
		return getUsersBySocialIds("google_plus_id", googleIds);
	}

	public static KinveyRequest<User[]> getUsersByFacebookIds(String[] facebookIds) {
		return getUsersBySocialIds("facebook_id", facebookIds);
	}

	/**
	 * Finds every user whose socialPropField value is in ids. Each match overwrites the payload of
	 * its local entry and marks that entry as a friend before being returned.
	 */
	private static KinveyRequest<User[]> getUsersBySocialIds(final String socialPropField, final String[] ids) {
		final ResultLocker<User[]> locker = new ResultLocker<User[]>();
		return new KinveyRequest<User[]>(new Runnable() {
			@Override
			public void run() {
				try {
					Query q = Kinvey.client().query();
					q.in(socialPropField, ids);
					com.kinvey.java.User[] users = Kinvey.client().user().retrieveBlocking(q).execute();
					ArrayList<User> results = new ArrayList<User>();
					for (GenericJson g : users) {
						// Converts the SDK user into the app's User type, so the cached payload
						// and the released array share one model class.
						User user = GoBackGenericJson.clone(g, User.class);
						UserEntry entry = Data.getByItemId(UserEntry.class, user.getId());
						if (entry == null) {
							entry = new UserEntry();
						}
						entry.setPayload(user);
						entry.setIsFriend(true);
						Data.put(entry);
						results.add(entry.getPayload());
					}
					locker.releaseSuccess(results.toArray(new User[results.size()]));
				} catch (IOException e) {
					Log.e(TAG, "Failed to get users by " + socialPropField + " ids: " + ids, e);
					locker.releaseFail(e);
				}
			}
		}, locker);
	}

	/**
	 * Mutates the passed comment by stamping it with the current user id before saving it.
	 */
	public static KinveyRequest<Comment> saveComment(final Comment comment) {
		final ResultLocker<Comment> locker = new ResultLocker<Comment>();
		return new KinveyRequest<Comment>(new Runnable() {
			@Override
			public void run() {
				String userId = Kinvey.client().user().getId();
				comment.setUserId(userId);

				AsyncAppData<Comment> appData = getAppData("comments", Comment.class);
				save(comment, appData, locker);
			}
		}, locker);
	}

	public static KinveyRequest<Comment[]> getComments(final FeedItem feedItem) {
		final ResultLocker<Comment[]> locker = new ResultLocker<Comment[]>();
		return new KinveyRequest<Comment[]>(new Runnable() {
			@Override
			public void run() {
				AsyncAppData<Comment> appData = getAppData("comments", Comment.class);
				Query qPostId = Kinvey.client().query().equals("postId", feedItem.getPostId());
				// Sorting by entity creation time ascending returns the oldest comment first.
				qPostId.addSort("_kmd.ect", AbstractQuery.SortOrder.ASC);
				getList(qPostId, appData, locker);
			}
		}, locker);
	}

	public static KinveyRequest<BigDecimal> getCommentCount(final String postId) {
		final ResultLocker<BigDecimal> locker = new ResultLocker<BigDecimal>();
		return new KinveyRequest<BigDecimal>(new Runnable() {
			@Override
			public void run() {
				// The AppData is typed as an array because countBlocking yields aggregation rows,
				// which count then reads.
				AsyncAppData<Comment[]> appData = getAppData("comments", Comment[].class);
				Query qPostId = Kinvey.client().query().equals("postId", postId);
				ArrayList<String> fields = new ArrayList<String>();
				fields.add("_acl");
				// Groups the count by "_acl"; count reports only the first group's total.
				count(fields, qPostId, appData, locker);
			}
		}, locker);
	}

	public static KinveyRequest<BigDecimal> getLikeCount(final String postId) {
		final ResultLocker<BigDecimal> locker = new ResultLocker<BigDecimal>();
		return new KinveyRequest<BigDecimal>(new Runnable() {
			@Override
			public void run() {
				// Same aggregation as getCommentCount, run on the postLikes collection.
				AsyncAppData<LikePost[]> appData = getAppData("postLikes", LikePost[].class);
				Query qPostId = Kinvey.client().query().equals("postId", postId);
				ArrayList<String> fields = new ArrayList<String>();
				fields.add("_acl");
				count(fields, qPostId, appData, locker);
			}
		}, locker);
	}

	public static KinveyRequest<Boolean> isPostLiked(final String postId) {
		final ResultLocker<Boolean> locker = new ResultLocker<Boolean>();
		return new KinveyRequest<Boolean>(new Runnable() {
			@Override
			public void run() {
				String userId = Kinvey.client().user().getId();
				AsyncAppData<LikePost[]> appData = getAppData("postLikes", LikePost[].class);
				Query qUserId = Kinvey.client().query().equals("userId", userId);
				Query qPostId = Kinvey.client().query().equals("postId", postId);
				ArrayList<String> fields = new ArrayList<String>();
				fields.add("_acl");
				// Matches likes by both this user and this post, so any such record makes the
				// result true.
				doesExist(fields, qUserId.and(qPostId), appData, locker);
			}
		}, locker);
	}

	public static KinveyRequest<Place[]> getPlaces(final String... placesIds) {
		final ResultLocker<Place[]> locker = new ResultLocker<Place[]>();
		return new KinveyRequest<Place[]>(new Runnable() {
			@Override
			public void run() {
				AsyncAppData<Place> appData = getAppData("places", Place.class);
				// Looks places up by id; the varargs array is passed straight through to
				// getBlocking.
				getList(placesIds, appData, locker);
			}
		}, locker);
	}

	public static KinveyRequest<String> getFileDownloadUrl(final String fileId) {
		final ResultLocker<String> locker = new ResultLocker<String>();
		return new KinveyRequest<String>(new Runnable() {
			@Override
			public void run() {
				try {
					// Fetches only the file's metadata and releases the download URL from it; the
					// file itself is not downloaded.
					FileMetaData metadata = Kinvey.client().file().downloadMetaDataBlocking(fileId).execute();
					locker.releaseSuccess(metadata.getDownloadURL());
				} catch (IOException e) {
					locker.releaseFail(e);
				}
			}
		}, locker);
	}

	public static KinveyRequest<FileMetaData> uploadFile(final FileMetaData metaData, final File fileToUpload) {
		final ResultLocker<FileMetaData> locker = new ResultLocker<FileMetaData>();
		return new KinveyRequest<FileMetaData>(new Runnable() {
			@Override
			public void run() {
				// The upload runs through callbacks, so this Runnable returns before the upload
				// ends and the listener releases the locker later.
				Kinvey.client().file().upload(metaData, fileToUpload, new MetaUploadProgressListener() {
					@Override
					public void progressChanged(MediaHttpUploader mediaHttpUploader) throws IOException {
					}

					@Override
					public void onSuccess(Void v) {
						// Releases whatever metaDataRetrieved stored. It depends on that callback
						// firing first; otherwise locker.result holds its earlier value.
						locker.releaseSuccess(locker.result);
					}

					@Override
					public void onFailure(Throwable error) {
						locker.releaseFail(error);
					}

					@Override
					public void metaDataRetrieved(FileMetaData metaData) {
						locker.result = metaData;
					}
				});
			}
		}, locker);
	}

	public static KinveyRequest<Post> savePost(final Post post) {
		final ResultLocker<Post> locker = new ResultLocker<Post>();
		return new KinveyRequest<Post>(new Runnable() {
			@Override
			public void run() {
				String userId = Kinvey.client().user().getId();
				// Stamps the passed post with the current user as author before saving it.
				post.setAuthor(userId);

				AsyncAppData<Post> appData = getAppData("posts", Post.class);
				save(post, appData, locker);
			}
		}, locker);
	}

	public static KinveyRequest<FeedItem[]> getPosts(final String... postIds) {
		final ResultLocker<FeedItem[]> locker = new ResultLocker<FeedItem[]>();
		return new KinveyRequest<FeedItem[]>(new Runnable() {
			@Override
			public void run() {
				FeedItem[] res = null;
				// cached collects usable local posts and ids collects those that must be fetched.
				// hasAll stays true only if no id needs fetching.
				ArrayList<FeedItem> cached = new ArrayList<FeedItem>(postIds.length);
				ArrayList<String> ids = new ArrayList<String>(postIds.length);
				boolean hasAll = true;
				// Stale cached posts and those with incomplete image lists are fetched again
				for (int i = 0; i < postIds.length; i++) {
					FeedEntry feedEntry = Data.getByItemId(FeedEntry.class, postIds[i]);
					FeedItem f = feedEntry != null ? feedEntry.getPayload() : null;
					if (f == null || feedEntry.isStale() || (f.getImages() != null && containsNullOrEmpty(f.getImages()))) {
						ids.add(postIds[i]);
						hasAll = false;
					} else {
						cached.add(f);
					}
				}
				// res stays null when nothing was usable locally, so getList then releases only
				// the fetched posts. Example: a is fresh in the store, b is stale and c is
				// missing; res becomes [a], b and c are fetched, and the three are merged and
				// sorted.
				if (hasAll || cached.size() > 0) {
					res = cached.toArray(new FeedItem[cached.size()]);
				}
				if (hasAll) {
					// With every post cached, no request is made. An empty postIds also takes this
					// path and yields an empty sorted array.
					Arrays.sort(res, new FeedItem.FeedItemCreationComparator());
					locker.releaseSuccess(res);
				} else {
					String[] fetchIds = ids.toArray(new String[ids.size()]);
					Query q = Kinvey.client().query();
					q.in("_id", fetchIds);
					// The server returns newest first, but when cached posts exist the merged
					// array is re-sorted by the creation comparator.
					q.addSort("_kmd.ect", AbstractQuery.SortOrder.DESC);
					AsyncAppData<FeedItem> appData = getAppData("posts", FeedItem.class);
					getList(q, appData, locker, res, FeedItem.class, new FeedItem.FeedItemCreationComparator());
				}
			}
		}, locker);
	}

	/**
	 * Returns true at the first null or empty string; a null list counts as having none.
	 */
	private static boolean containsNullOrEmpty(List<String> list) {
		boolean containsNull = false;
		if (list != null) {
			for (String s : list) {
				if (Strings.isNullOrEmpty(s)) {
					containsNull = true;
					break;
				}
			}
		}
		return containsNull;
	}

	/**
	 * Pages through one user's places, filtered by the wouldGo flag, MAX_PLACES at a time starting
	 * at skip.
	 */
	protected static KinveyRequest<Place[]> getUsersPlaces(final String userId, final boolean wouldGoList, final int skip) {
		final ResultLocker<Place[]> locker = new ResultLocker<Place[]>();
		return new KinveyRequest<Place[]>(new Runnable() {
			@Override
			public void run() {
				AsyncAppData<Place> appData = getAppData("places", Place.class);
				Query qUserId = Kinvey.client().query().equals("userId", userId).setLimit(MAX_PLACES).setSkip(skip);
				Query qWouldGoList = Kinvey.client().query().equals("wouldGo", wouldGoList);
				getList(qUserId.and(qWouldGoList), appData, locker);
			}
		}, locker);
	}

	@SuppressWarnings("unchecked")
	private static <T> SqlLiteOfflineStore<T> getOfflineDataStore(Class<T> classType) {
		SqlLiteOfflineStore<T> offlineStore;
		if (sOfflineStore.containsKey(classType)) {
			offlineStore = (SqlLiteOfflineStore<T>) sOfflineStore.get(classType);
		} else {
			offlineStore = new SqlLiteOfflineStore(sAppContext);
			sOfflineStore.put(classType, offlineStore);
		}
		return offlineStore;
	}

	@SuppressWarnings("unchecked")
	private static <T> AsyncAppData<T> getAppData(String collection, Class<T> classType) {
		return getAppData(collection, classType, false);
	}

	@SuppressWarnings("unchecked")
	private static <T> AsyncAppData<T> getAppData(String collection, Class<T> classType, boolean cacheFirst) {
		AsyncAppData<T> appData = Kinvey.client().appData(collection, classType);
		appData.setCache(sAppDataCache, cacheFirst ? CachePolicy.CACHEFIRST : CachePolicy.NETWORKFIRST);
		return appData;
	}

	/**
	 * Binds a runner to its locker through AbstractRequest and adds no behaviour of its own.
	 */
	public static class KinveyRequest<T> extends AbstractRequest<T> {

		public KinveyRequest(Runnable runner, ResultLocker<T> holder) {
			super(runner, holder);
		}
	}
}
