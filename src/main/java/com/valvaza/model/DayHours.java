/*
 * JSON model of one day's opening hours: a day number plus open and close times stored as HHmm
 * strings such as 0930. The times are parsed lazily into Date values cached in transient fields.
 * isOpen formats a Calendar's hour and minute the same way, so all three values fall on the same
 * base day and can be compared directly.
 */
package com.valvaza.model;

import com.google.api.client.util.Key;
import com.google.api.client.util.Strings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DayHours extends GoBackGenericJson {
  public static final String KEY_DAY_OPEN = "dayOpen";
  public static final String KEY_TIME_OPEN = "timeOpen";
  public static final String KEY_TIME_CLOSE = "timeClose";

  /**
   * Fallback returned by getTimeOpen and getTimeClose when a time string is null or empty;
   * getOpenDate and getCloseDate parse the raw field instead and yield null in that case.
   */
  private static final String TIME_LAST_MIN = "2359";

  @Key(KEY_DAY_OPEN)
  private int mDayOpen;
  @Key(KEY_TIME_OPEN)
  private String mOpenTime;
  @Key(KEY_TIME_CLOSE)
  private String mCloseTime;

  private transient Date mOpenDate;
  private transient Date mCloseDate;

  public int getDayOpen() {
    return mDayOpen;
  }

  public String getTimeOpen() {
    return Strings.isNullOrEmpty(mOpenTime) ? TIME_LAST_MIN : mOpenTime;
  }

  public String getTimeClose() {
    return Strings.isNullOrEmpty(mCloseTime) ? TIME_LAST_MIN : mCloseTime;
  }

  public Date getOpenDate() {
    // A null or unparseable time leaves the cache null, so parsing is attempted again on every
    // call.
    if (mOpenDate == null) {
      mOpenDate = parseDate(mOpenTime);
    }
    return mOpenDate;
  }

  public Date getCloseDate() {
    if (mCloseDate == null) {
      mCloseDate = parseDate(mCloseTime);
    }
    return mCloseDate;
  }

  private Date parseDate(String strDate) {
    // The HHmm pattern has no date fields, so each parsed time lands on the formatter's default
    // base day; such Dates are meaningful only when compared with each other.
    DateFormat dateFormat = new SimpleDateFormat("HHmm");
    Date date = null;
    try {
      date = strDate != null ? dateFormat.parse(strDate) : null;
    } catch (ParseException p) {
      p.printStackTrace();
    }
    return date;
  }

  public boolean isOpen(Calendar cal) {
    boolean isOpen = false;
    DateFormat dateFormat = new SimpleDateFormat("HHmm");
    Date date = null;
    final Date beginDate = getOpenDate();
    final Date endDate = getCloseDate();
    try {
      // Example: 9:05 becomes the string 0905, which is then parsed with the same pattern as the
      // stored times.
      String strDate = String.format("%02d%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
      date = dateFormat.parse(strDate);
    } catch (ParseException p) {
      p.printStackTrace();
    }
    // A missing or unparseable open, close or current time makes the result false.
    if (date != null && beginDate != null && endDate != null) {
      // Both bounds are exclusive, so at exactly the opening or closing minute the result is
      // false. A close time earlier than the open time, as with hours running past midnight, never
      // matches.
      isOpen = date.after(beginDate) && date.before(endDate);
    }
    return isOpen;
  }
}
