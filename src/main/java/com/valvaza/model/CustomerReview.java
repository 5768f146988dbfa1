package com.valvaza.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.Date;

/**
 * Models a single customer review of a place.
 */
public class CustomerReview extends GenericJson {
	public static final String PLACE_ID_KEY = "place_id";
	public static final String ID_KEY = "_id";

	/* Place Id */
	@Key(PLACE_ID_KEY)
	public String placeId;

	/* Review Id */
    @Key(ID_KEY)
    private String id;

    /* User's name */
	@Key public String author = "";

	/* User's numeric rating of place */
	@Key public float rating;

	/* Time of review */
	public Date date;

	/* User's review text */
	@Key public String review = "";
}
