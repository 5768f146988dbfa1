/*
 * JSON model of one feed post, carrying author, place, text, creation time, images and like and
 * comment counts, plus a comparator that orders items by creation time with nulls last. The
 * created string is parsed once into a cached transient DateTime. The counts are held as Double
 * and exposed as ints, and setIsLiked keeps the like count in step with the liked flag.
 */
package com.valvaza.model;

import android.text.TextUtils;

import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;
import com.valvaza.utils.MathUtils;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * FeedItem for a given post.
 */
public class FeedItem extends GoBackGenericJson {
  @Key("userId")
  private String mUserId;

  @Key("userName")
  private String mUserName;

  @Key("userImageUrl")
  private String mUserImageUrl;

  @Key("placeId")
  private String mPlaceId;

  @Key("placeName")
  private String mPlaceName;

  @Key("postId")
  private String mPostId;

  @Key("text")
  private String mText;

  @Key("created")
  private String mCreated;

  @Key("type")
  private String mType;

  @Key("images")
  private ArrayList<String> mImages;

  @Key("liked")
  private Boolean mIsLiked;

  @Key("likeCount")
  private Double mLikes;

  @Key("commentCount")
  private Double mComments;

  @Key("imageIds")
  private ArrayList<String> mImageIds;

  /**
   * transient keeps the cached parse out of serialization; getCreationTime fills it on first use.
   */
  private transient DateTime mParsedCreated;

  /**
   * Comparison object for ordering FeedItems by creation time.
   */
  public static class FeedItemCreationComparator implements Comparator<FeedItem> {
    @Override
    public int compare(FeedItem lhs, FeedItem rhs) {
      int cmp = 0;
      if (lhs == null && rhs == null) {
        cmp = 0;
      } else {
        // Null items sort after non-null ones, and a null creation time sorts after a present one.
        // Only when both times exist is the order decided by MathUtils.compareLongs on their
        // millisecond values.
        cmp = compareObjsNullability(lhs, rhs);
        if (cmp == 0) {
          if (lhs.getCreationTime() == null && rhs.getCreationTime() == null) {
            cmp = 0;
          } else {
            cmp = compareObjsNullability(lhs.getCreationTime(), rhs.getCreationTime());
            if (cmp == 0) {
              cmp = MathUtils.compareLongs(lhs.getCreationTime().getValue(), rhs.getCreationTime().getValue(), false);
            }
          }
        }
      }
      return cmp;
    }

    // Nulls last
    private int compareObjsNullability(Object lhs, Object rhs) {
      // Returns 1 when only lhs is null and -1 when only rhs is null, which puts nulls at the end
      // of an ascending sort; 0 means both or neither are null, and the caller then compares
      // further.
      if (lhs == null) {
        return (rhs == null) ? 0 : 1;
      } else if (rhs == null) {
        return -1;
      }
      return 0;
    }
  }

  public FeedItem() {
  }

  public String getUserId() {
    return mUserId;
  }

  public String getUserName() {
    return mUserName;
  }

  public String getUserImageUrl(final int size) {
    // The stored URL is used as a String.format template that receives the size for two
    // placeholders; for example, a template containing %dx%d with size 64 becomes 64x64. A null or
    // empty URL yields an empty string.
    return TextUtils.isEmpty(mUserImageUrl) ? "" : String.format(mUserImageUrl, size, size);
  }

  public String getPlaceId() {
    return mPlaceId;
  }

  public String getPlaceName() {
    return mPlaceName;
  }

  public String getPostId() {
    return mPostId;
  }

  public String getText() {
    return mText;
  }

  public DateTime getCreationTime() {
    if (mParsedCreated == null) {
      // Parsed once from the created string by DateTime's string constructor, then reused on later
      // calls.
      mParsedCreated = new DateTime(mCreated);
    }
    return mParsedCreated;
  }

  public String getCreationTimeString() {
    return mCreated;
  }

  public ArrayList<String> getImages() {
    return mImages;
  }

  public void setImages(ArrayList<String> images) {
    mImages = images;
  }

  public ArrayList<String> getImageIds() {
    return mImageIds;
  }

  public void setIsLiked(boolean isLiked) {
    boolean toggled = false;
    // A null liked flag counts as false, so the first call with true counts as a change.
    if (mIsLiked == null) {
      mIsLiked = false;
    }
    if (isLiked != mIsLiked) {
      toggled = true;
    }
    mIsLiked = isLiked;

    // The count moves only on a real change: liking an unliked item with 4 likes gives 5, and
    // calling setIsLiked(true) again leaves it at 5. A null count starts from 0.
    if (mLikes == null) {
      mLikes = 0d;
    }
    if (toggled) {
      if (isLiked) {
        mLikes++;
      } else {
        mLikes--;
      }
    }
  }

  public boolean isLiked() {
    return mIsLiked != null ? mIsLiked : false;
  }

  public int getLikes() {
    // The Double count is truncated to int, and a null count reads as 0; getComments follows the
    // same rule.
    return (int) (mLikes != null ? mLikes : 0);
  }

  public void setLikes(int likes) {
    mLikes = (double) likes;
  }

  public int getComments() {
    return (int) (mComments != null ? mComments : 0);
  }

  public void setComments(int comments) {
    mComments = (double) comments;
  }
}
