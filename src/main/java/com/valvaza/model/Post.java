package com.valvaza.model;

import com.google.api.client.util.Key;
import com.valvaza.constants.JsonKeys;

import java.util.ArrayList;

/**
 * A new post as saved to the posts collection. Image lists are ArrayLists of strings so the Gson
 * round trip of PendingPostEntry keeps them.
 */
public class Post extends GoBackGenericJson {
    @Key(JsonKeys.KEY_ID)
    private String mId;
    @Key(JsonKeys.KEY_ID_PLACE)
    private String mPlaceId;
    @Key(JsonKeys.KEY_TEXT)
    private String mText;
    @Key(JsonKeys.KEY_AUTHOR)
    private String mAuthor;
    @Key(JsonKeys.KEY_IMAGE_IDS)
    private ArrayList<String> mImageIds;
    @Key(JsonKeys.KEY_IMAGES)
    private ArrayList<String> mImages;

    public String getId() {
        return mId;
    }

    public void setPlaceId(String placeId) {
        mPlaceId = placeId;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void addImageId(String imageId) {
        if (mImageIds == null) {
            mImageIds = new ArrayList<>();
        }
        mImageIds.add(imageId);
    }

    public void addImageUrl(String imageUrl) {
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        mImages.add(imageUrl);
    }
}
