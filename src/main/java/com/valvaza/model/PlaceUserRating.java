package com.valvaza.model;

import com.google.api.client.util.Key;
import com.valvaza.constants.JsonKeys;

/**
 * A place's ratings as seen by the signed-in user: whether and how they rated it, and the counts
 * over all users. The backend also sends placeId and userId, kept in the map for the save.
 */
public class PlaceUserRating extends GoBackGenericJson {
    @Key("userRated")
    private Boolean mUserRated;
    @Key(JsonKeys.KEY_USER_RATING)
    private Double mUserRating;
    @Key(JsonKeys.KEY_WOULD_GO_BACK)
    private Boolean mWouldGoBack;
    @Key(JsonKeys.KEY_RATING_COUNT)
    private Double mRatingCount;
    @Key(JsonKeys.KEY_WOULD_GO_BACK_COUNT)
    private Double mWouldGoBackCount;

    public boolean isUserRated() {
        return mUserRated != null && mUserRated;
    }

    public double getUserRating() {
        return mUserRating != null ? mUserRating : 0;
    }

    public void setUserRating(float userRating) {
        mUserRating = (double) userRating;
    }

    public boolean isWouldGoBack() {
        return mWouldGoBack != null && mWouldGoBack;
    }

    public void setGoBack(boolean wouldGoBack) {
        mWouldGoBack = wouldGoBack;
    }

    /**
     * Share of ratings that would go back, e.g. 3 of 4 gives "75%"; no ratings give "0%".
     */
    public String getWouldGoBackPercentFormat() {
        long percent = 0;
        if (mRatingCount != null && mRatingCount > 0 && mWouldGoBackCount != null) {
            percent = Math.round(100 * mWouldGoBackCount / mRatingCount);
        }
        return percent + "%";
    }
}
