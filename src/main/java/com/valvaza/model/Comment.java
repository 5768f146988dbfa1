/*
 * JSON model of a comment on a post, holding the author's user ID, the post ID and the text, with
 * a nested wrapper for lists of comments. The author User is not part of the JSON; getUser fills
 * it lazily from Data's UserEntry store, keyed by the user ID, and setUser can supply it up front.
 */
package com.valvaza.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;
import com.valvaza.model.persist.UserEntry;
import com.valvaza.services.Data;

import java.util.ArrayList;

public class Comment extends GoBackGenericJson {
  @Key("userId")
  private String mUserId;

  @Key("postId")
  private String mPostId;

  @Key("text")
  private String mText;

  private transient User user;

  public String getUserId() {
    return mUserId;
  }

  public void setUserId(String userId) {
    mUserId = userId;
  }

  public String getPostId() {
    return mPostId;
  }

  public void setPostId(String postId) {
    mPostId = postId;
  }

  public String getText() {
    return mText;
  }

  public void setText(String text) {
    mText = text;
  }

  public User getUser() {
    // The lookup runs only while user is null: a User given through setUser is returned without a
    // lookup, and a miss (null entry) is retried on the next call.
    if (user == null) {
      UserEntry entry = Data.getByItemId(UserEntry.class, mUserId);
      if (entry != null) {
        user = entry.getPayload();
      }
    }
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  /**
   * Wraps a list of comments under the array key, the shape in which a list of comments is carried
   * as a single JSON object.
   */
  public static class CommentArray extends GenericJson {
    @Key("array")
    private ArrayList<Comment> mArray;

    public ArrayList<Comment> getArray() {
      return mArray;
    }

    public void setArray(ArrayList<Comment> array) {
      mArray = array;
    }
  }
}
