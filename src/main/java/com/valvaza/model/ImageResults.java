/*
 * JSON model wrapping the list of image URLs returned by an image search, bound to the imageUrls
 * key and exposed read-only through its getter.
 */
package com.valvaza.model;

import com.google.api.client.util.Key;
import com.valvaza.constants.JsonKeys;

import java.util.ArrayList;

/**
 * Image URL search results.
 */
public class ImageResults extends GoBackGenericJson {
  @Key(JsonKeys.KEY_IMAGE_URLS)
  private ArrayList<String> mImageUrls;

  public ArrayList<String> getImageUrls() {
    return mImageUrls;
  }
}
