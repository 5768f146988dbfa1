/*
 * JSON body of feed search filters: lists of place and user IDs, nested post and location objects,
 * a date range and a result limit. setDate builds the date range as a small generic object with
 * greaterThan and lessThan entries, stored under the key named by KinveyKeys.FILTER_DATE. Neither
 * the date range nor the limit has a getter.
 */
package com.valvaza.model;

import com.google.api.client.util.Key;
import com.valvaza.constants.JsonKeys;
import com.valvaza.constants.KinveyKeys;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds feed search filter details.
 *
 */
public class Filters extends GoBackGenericJson {
  @Key("places")
  private ArrayList<String> places;
  @Key("posts")
  private GoBackGenericJson posts;
  /**
   * The Java field is users, but the JSON key is user and the accessors are named getUser and
   * setUser.
   */
  @Key("user")
  private ArrayList<String> users;
  @Key("location")
  private GoBackGenericJson location;
  @Key(KinveyKeys.FILTER_DATE)
  private GoBackGenericJson date;
  /**
   * A primitive int, so a limit that was never set holds 0.
   */
  @Key("limit")
  private int limit;

  public ArrayList<String> getPlaces() {
    return places;
  }

  public void setPlaces(ArrayList<String> places) {
    this.places = places;
  }

  public GoBackGenericJson getPosts() {
    return posts;
  }

  public void setPosts(GoBackGenericJson posts) {
    this.posts = posts;
  }

  public ArrayList<String> getUser() {
    return users;
  }

  public void setUser(ArrayList<String> users) {
    this.users = users;
  }

  public GoBackGenericJson getLocation() {
    return location;
  }

  public void setLocation(GoBackGenericJson location) {
    this.location = location;
  }

  public void setDate(Date greaterThan, Date lessThan) {
    // When both bounds are null, any earlier date filter is kept unchanged rather than cleared.
    if (greaterThan != null || lessThan != null) {
      SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      // Dates are written as ISO-8601 strings with milliseconds; the literal Z suffix is correct
      // only because the formatter's zone is forced to GMT here.
      dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
      // A null bound stays null and is still passed as the value of its key in the date object.
      String after = greaterThan == null ? null : dateFormatGmt.format(greaterThan);
      String before = lessThan == null ? null : dateFormatGmt.format(lessThan);

      String keys[] = new String[]{
          JsonKeys.KEY_GREATER_THAN,
          JsonKeys.KEY_LESS_THAN
      };
      Object values[] = new Object[]{
          after,
          before
      };
      this.date = GoBackGenericJson.newGenericObject(keys, values);
    }
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }
}
