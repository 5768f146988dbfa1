/*
 * Serializable record linking a user ID and a place ID with a wouldGo flag. Each field is bound to
 * its JSON name through @Key and is exposed by plain getters and setters.
 */
package com.valvaza.model;

import com.google.api.client.util.Key;

public class BucketListItem extends GoBackGenericJson {
  @Key("wouldGo")
  private boolean mWouldGo;
  @Key("userId")
  private String mUserId;
  @Key("placeId")
  private String mPlaceId;

  public String getUserId() {
    return mUserId;
  }

  public void setUserId(String userId) {
    mUserId = userId;
  }

  public String getPlaceId() {
    return mPlaceId;
  }

  public void setPlaceId(String placeId) {
    mPlaceId = placeId;
  }

  public boolean isWouldGo() {
    return mWouldGo;
  }

  public void setWouldGo(boolean wouldGo) {
    mWouldGo = wouldGo;
  }
}
