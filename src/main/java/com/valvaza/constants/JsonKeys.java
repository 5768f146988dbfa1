/*
 * Holds the JSON field names shared by request bodies and parsed responses, grouped into general
 * keys and place search result keys. Filters.setDate builds its lessThan/greaterThan pair from
 * these constants, and ImageResults binds its list to the imageUrls key through one of them. Many
 * model classes write the same names as literals in their @Key annotations instead, so changing a
 * value here does not reach those fields.
 */
package com.valvaza.constants;

/**
 * General purpose constant keys to be used throughout the application.
 * Example: Keys being used in JSON requests against our API.
 *
 */
public class JsonKeys
{
	/**
	 * Private constructor: the class only holds static constants and is never instantiated.
	 */
	private JsonKeys() { }

	/* Keys */
	public static final String KEY_CREATED = "created";
	public static final String KEY_KEYWORD = "keyword";
	public static final String KEY_LESS_THAN = "lessThan";
	public static final String KEY_GREATER_THAN = "greaterThan";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	public static final String KEY_RADIUS = "radius";
	public static final String KEY_LIMIT = "limit";
	public static final String KEY_USER_NAME = "userName";
	public static final String KEY_USER_IMAGE_URL = "userImageUrl";
	public static final String KEY_AUTHOR = "author";
	/**
	 * The short values ect and lmt are field names inside the _kmd metadata object, and
	 * KinveyKeys.PROPERTY_CREATION_TIME reaches the first as the dotted path _kmd.ect.
	 */
	public static final String KEY_ENTITY_CREATION_TIME = "ect";
	public static final String KEY_LAST_MOD_TIME = "lmt";
	public static final String KEY_KINVEY_METADATA = "_kmd";
	public static final String KEY_NAME = "name";
	/**
	 * Same value as KinveyKeys.PROPERTY_ID.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_ID_PLACE = "placeId";
	public static final String KEY_ID_USER = "userId";
	public static final String KEY_ID_POST = "postId";
	public static final String KEY_LIKE = "like";
	public static final String KEY_LIKE_COUNT = "likeCount";
	public static final String KEY_COMMENT_COUNT = "commentCount";
	public static final String KEY_URL = "url";
	public static final String KEY_FILTERS = "filters";
	public static final String KEY_IMAGE_IDS = "imageIds";
	public static final String KEY_IMAGES = "images";
	public static final String KEY_LIKED = "liked";
	public static final String KEY_TYPE = "type";
	public static final String KEY_TYPE_ID = "typeId";
	public static final String KEY_TEXT = "text";
	public static final String KEY_IMAGE_URLS = "imageUrls";
	public static final String KEY_ICON_URL = "iconUrl";
	/**
	 * The constant name differs from its value: the field on the wire is postIds.
	 */
	public static final String KEY_FEED_POST_RESULTS = "postIds";

	/* Place Search Results */
	public static final String KEY_GP_FETCH_TIME = "gpFetchTime";
	public static final String KEY_PLACE_NAME = "placeName";
	public static final String KEY_ADDRESS = "address";
	/**
	 * Comment.CommentArray binds its list to this same array field name through a literal, not
	 * through this constant.
	 */
	public static final String KEY_ARRAY = "array";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_DISTANCE = "distance";
	public static final String KEY_PLACE_RATING = "placeRating";
	/**
	 * The wire value is googleUnretrievedResults, which does not follow the constant's name.
	 */
	public static final String KEY_GOOGLE_SEARCH_RESULTS = "googleUnretrievedResults";
	public static final String KEY_KINVEY_SEARCH_RESULTS = "kinveySearchResults";
	public static final String KEY_RATING_COUNT = "ratingCount";
	public static final String KEY_USER_RATING = "userRating";
	public static final String KEY_WOULD_GO_BACK_COUNT = "wouldGoBackCount";
	public static final String KEY_WOULD_GO_BACK = "wouldGoBack";
	public static final String KEY_WOULD_GO = "wouldGo";
	public static final String KEY_HOURS = "hours";
	public static final String KEY_GP_RATING = "gpRating";
	public static final String KEY_GP_PLACE_ID = "gpPlaceId";
	public static final String KEY_GP_PHOTO_URLS = "gpPhotoUrls";
	public static final String KEY_GOOGLE_URL = "googleUrl";
}
