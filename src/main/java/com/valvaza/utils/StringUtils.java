/*
 * Formats values for display: floats as whole or one-decimal numbers, a seven-line weekly hours
 * listing, relative elapsed times, and like and comment counts. All text comes from the string,
 * array and plural resources of the given Context. Private helpers wrap text in spans that use
 * three condensed typefaces loaded from assets. These typefaces are static and shared by every
 * call. initialize loads them once and has to run before any span helper, or the spans receive
 * null typefaces.
 */
package com.valvaza.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.google.api.client.util.DateTime;
import com.valvaza.R;
import com.valvaza.model.DayHours;
import com.valvaza.model.Place;
import com.valvaza.ui.text.CustomTypefaceSpan;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Collection of utility methods for formatting strings
 *
 */
public class StringUtils {
    /**
     * All three are set together in initialize and are null until it runs.
     */
    private static Typeface sRobotoCondensedBold;
    private static Typeface sRobotoCondensedRegular;
    private static Typeface sRobotoCondensedLight;

    private StringUtils() {
        // Util class
    }

    public static void initialize(Context ctx) {
        // Only the bold face is checked because all three are assigned together, so repeat calls
        // keep the faces already loaded.
        if (sRobotoCondensedBold == null) {
            sRobotoCondensedBold = Typeface.createFromAsset(ctx.getAssets(), "RobotoCondensed-Bold.ttf");
            sRobotoCondensedLight = Typeface.createFromAsset(ctx.getAssets(), "RobotoCondensed-Light.ttf");
            sRobotoCondensedRegular = Typeface.createFromAsset(ctx.getAssets(), "RobotoCondensed-Regular.ttf");
        }
    }

    /**
     * Formats a float to a 1 point precision float string unless the value
     * has a fractional component of 0, in which case it is just a whole number
     * String
     * @param f value to format into string
     * @return formatted string
     */
    public static String formatPrettyFloat(float f) {
        // The cast truncates the fraction, so equality holds only for whole values: 3.0f gives "3"
        // and 2.5f gives "2.5". Both format calls use the default locale, which sets the decimal
        // separator.
        if (f == (int) f) {
            return String.format("%d", (int) f);
        } else {
           return String.format("%.1f", f);
        }
    }

    /**
     * Formats a string showing the opening and closing hours of a place
     * @param c context
     * @param place place
     * @return formatted string
     */
    public static String formatHours(Context c, Place place) {
        String text = "";
        // The weekdays array needs at least seven entries, and index i here and in getDayHours(i)
        // must name the same day.
        String[] weekdays = c.getResources().getStringArray(R.array.weekdays);
        DayHours dh;

        for (int i = 0; i < 7; ++i) {
            if (i == 0) {
                text += weekdays[i] + ": ";
            } else {
                text += "\n" + weekdays[i] + ": ";
            }
            // Four-digit HHmm strings are parsed here and reformatted in the device's 12- or
            // 24-hour time format.
            DateFormat parser = new SimpleDateFormat("HHmm");
            DateFormat formater = android.text.format.DateFormat.getTimeFormat(c);
            dh = place.getDayHours(i);

            // Check if the place has opening and closing hours for the given day
            if (dh == null) {
                text += c.getString(R.string.place_closed);
            } else {
                // Open and close times are parsed separately. If the opening time fails, neither
                // it nor the " - " separator is appended, but the closing time still is.
                try {
                    Date date = parser.parse(dh.getTimeOpen());
                    text += formater.format(date) + " - ";
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    Date date = parser.parse(dh.getTimeClose());
                    text += formater.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return text;
    }

    public static String formatTimeString(DateTime created, Context ctx) {
        String str;
        // Whole seconds since creation; later integer divisions truncate, so each bucket counts
        // only complete units.
        long ellapsed = (System.currentTimeMillis() - created.getValue()) / 1000;
        Resources res = ctx.getResources();

        // Example: 150 seconds gives 150/60 = 2 and 150/3600 = 0, so the minutes plural shows 2.
        // For 7200 seconds the first two tests fail and 7200/86400 = 0, which gives 2 hours.
        if (ellapsed / 60 == 0) {
            str = res.getString(R.string.feed_time_now);
        } else if (ellapsed / 3600 == 0) {
            int mins = (int) (ellapsed / 60);
            str = res.getQuantityString(R.plurals.feed_time_mins, mins, mins);
        } else if (ellapsed / 86400 == 0) {
            int hours = (int) (ellapsed / 3600);
            str = res.getQuantityString(R.plurals.feed_time_hours, hours, hours);
        } else {
            int days = (int) (ellapsed / 86400);
            str = res.getQuantityString(R.plurals.feed_time_days, days, days);
        }

        return str;
    }

    public static String formatLikeString(int likeNumber, Context ctx) {
        Resources res = ctx.getResources();

        // Negative counts select a separate empty string. Zero still goes through the plural
        // resource with a count of 0.
        if (likeNumber < 0) {
            return res.getString(R.string.empty_likes);
        } else {
            return res.getQuantityString(R.plurals.likes, likeNumber, likeNumber);
        }
    }

    public static String formatCommentString(int commentNumber, Context ctx) {
        Resources res = ctx.getResources();

        if (commentNumber < 0) {
            return res.getString(R.string.empty_comments);
        } else {
            return res.getQuantityString(R.plurals.comments, commentNumber, commentNumber);
        }
    }

    private static Spannable robotoBoldFirstWord(String s) {
        // Trimming and uppercasing happen first, so the span indexes refer to this new string, and
        // the first space splits the bold word from the light rest.
        s = s.trim().toUpperCase();
        int spaceIndex = s.indexOf(" ");
        Spannable span = new SpannableStringBuilder(s);

        if (spaceIndex == -1) {
            span.setSpan(new CustomTypefaceSpan(sRobotoCondensedBold), 0, s.length()
                    , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            // Example: "Best pizza" becomes "BEST PIZZA", with bold over 0-4 and light over 4-10,
            // including the space. A string without a space is bold throughout.
            span.setSpan(new CustomTypefaceSpan(sRobotoCondensedBold), 0, spaceIndex,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            span.setSpan(new CustomTypefaceSpan(sRobotoCondensedLight),
                    spaceIndex, s.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return span;
    }

    private static Spannable robotoBold(String s) {
        Spannable span = new SpannableStringBuilder(s);

        // With exclusive-inclusive flags, text inserted at a span's end takes its typeface and
        // text inserted at its start does not.
        span.setSpan(new CustomTypefaceSpan(sRobotoCondensedBold), 0, s.length()
                , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }

    private static Spannable robotoLight(String s) {
        Spannable span = new SpannableStringBuilder(s);

        span.setSpan(new CustomTypefaceSpan(sRobotoCondensedLight), 0, s.length()
                , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }

    /**
     * Same pattern as robotoBold and robotoLight, using the regular face.
     */
    private static Spannable robotoReg(String s) {
        Spannable span = new SpannableStringBuilder(s);

        span.setSpan(new CustomTypefaceSpan(sRobotoCondensedRegular), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }
}
