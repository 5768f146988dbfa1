/*
 * Names the backend's type IDs, collections, entity properties, custom endpoints and feed filter
 * keys used when reading and writing Kinvey data. Filters uses FILTER_DATE as the JSON key of its
 * date range, and PROPERTY_ID repeats the _id value of JsonKeys.KEY_ID.
 */
package com.valvaza.constants;

/**
 * Constants related to Kinvey-specific implementation details.
 *
 */
public class KinveyKeys
{
	/**
	 * Private constructor: the class only holds static constants and is never instantiated.
	 */
	private KinveyKeys() { }

	// Type IDs
	public static final String TYPE_PLACE = "place";
	/**
	 * TYPE_USER and COLLECTION_USER share the value user.
	 */
	public static final String TYPE_USER = "user";

	// Collections
	public static final String COLLECTION_BUCKET_LIST = "bucketList";
	public static final String COLLECTION_LOCATION = "location";
	public static final String COLLECTION_PLACES = "places";
	public static final String COLLECTION_POSTS = "posts";
	public static final String COLLECTION_POST_LIKES = "postLikes";
	public static final String COLLECTION_COMMENTS = "comments";
	public static final String COLLECTION_POST_ABUSE = "postAbuse";
	public static final String COLLECTION_RATINGS = "ratings";
	public static final String COLLECTION_USER = "user";

	// Properties
	public static final String PROPERTY_ID = "_id";
	public static final String PROPERTY_FACEBOOK_ID = "facebook_id";
	public static final String PROPERTY_GOOGLE_ID = "google_plus_id";
	/**
	 * A dotted path that addresses the ect field nested inside the _kmd metadata object with a
	 * single property name.
	 */
	public static final String PROPERTY_CREATION_TIME = "_kmd.ect";
	public static final String PROPERTY_ACCESS_CONTROL = "_acl";
	public static final String PROPERTY_RESULT = "_result";

	// Endpoints
	public static final String ENDPOINT_FEED = "feedV2";
	public static final String ENDPOINT_IMAGES = "images";
	public static final String ENDPOINT_SEARCH = "search";

	/* Feed Filters */
	public static final String FILTER_DATE = "date";
}
