package com.valvaza.model;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.Key;
import com.valvaza.R;
import com.valvaza.constants.JsonKeys;
import com.valvaza.utils.LocationUtils;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A place, as the places collection returns it for the signed-in user (their rating and bucket-list
 * flag included).
 */
public class Place extends GoBackGenericJson {
    @Key(JsonKeys.KEY_ID)
    private String mId;
    @Key(JsonKeys.KEY_NAME)
    private String mName;
    @Key(JsonKeys.KEY_ADDRESS)
    private String mAddress;
    @Key(JsonKeys.KEY_PHONE)
    private String mPhone;
    @Key(JsonKeys.KEY_URL)
    private String mUrl;
    @Key(JsonKeys.KEY_LAT)
    private double mLat;
    @Key(JsonKeys.KEY_LNG)
    private double mLng;
    @Key(JsonKeys.KEY_GP_PHOTO_URLS)
    private ArrayList<String> mPhotoUrls;
    /**
     * One entry per open day, matched by its dayOpen index.
     */
    @Key(JsonKeys.KEY_HOURS)
    private ArrayList<DayHours> mHours;
    @Key(JsonKeys.KEY_PLACE_RATING)
    private PlaceUserRating mPlaceRating;
    @Key(JsonKeys.KEY_WOULD_GO)
    private boolean mWouldGo;

    /**
     * Set once the backend's data is in this object; never serialized.
     */
    private transient boolean mLoaded;

    /**
     * Orders places nearest first from the last known location.
     */
    public static class PlaceDistanceComparator implements Comparator<Place> {
        @Override
        public int compare(Place lhs, Place rhs) {
            return Float.compare(lhs.getDistance(), rhs.getDistance());
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getUrl() {
        return mUrl;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(mLat);
        location.setLongitude(mLng);
        return location;
    }

    /**
     * Meters from the last known location; 0 while no location is known.
     */
    public float getDistance() {
        LatLng from = LocationUtils.getLastKnownLocation();
        if (from == null) {
            return 0;
        }
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, mLat, mLng, results);
        return results[0];
    }

    public ArrayList<String> getPhotoUrls() {
        return mPhotoUrls;
    }

    /**
     * The first photo URL, or null without photos.
     */
    public String getPrimaryImage() {
        return mPhotoUrls != null && !mPhotoUrls.isEmpty() ? mPhotoUrls.get(0) : null;
    }

    public boolean hasHours() {
        return mHours != null && !mHours.isEmpty();
    }

    /**
     * The hours of the day with this index (as in R.array.weekdays), or null when closed that day.
     */
    public DayHours getDayHours(int day) {
        if (mHours != null) {
            for (DayHours dh : mHours) {
                if (dh.getDayOpen() == day) {
                    return dh;
                }
            }
        }
        return null;
    }

    public PlaceUserRating getPlaceRating() {
        return mPlaceRating;
    }

    public boolean hasUserRating() {
        return mPlaceRating != null && mPlaceRating.isUserRated();
    }

    public boolean isWouldGo() {
        return mWouldGo;
    }

    public void setWouldGo(boolean wouldGo) {
        mWouldGo = wouldGo;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    /**
     * Binds a place row or the place page's header; any of its views may be absent. The holder
     * is set as the view's tag.
     */
    public static class ViewHolder {
        private final TextView mName;
        private final TextView mAddress;
        private final TextView mDistance;
        private final ImageView mImage;
        private Place mPlace;

        public ViewHolder(View view) {
            mName = (TextView) view.findViewById(R.id.place_name);
            mAddress = (TextView) view.findViewById(R.id.place_address);
            mDistance = (TextView) view.findViewById(R.id.place_distance);
            mImage = (ImageView) view.findViewById(R.id.place_image);
            view.setTag(this);
        }

        public void setPlace(Place place, Context context) {
            mPlace = place;
            if (mName != null) {
                mName.setText(place.getName());
            }
            if (mAddress != null) {
                mAddress.setText(place.getAddress());
            }
            if (mDistance != null) {
                mDistance.setText(LocationUtils.getLastKnownLocation() == null ? "" : context.getString(
                        R.string.place_distance_miles, LocationUtils.metersToMiles(place.getDistance())));
            }
            if (mImage != null) {
                Glide.with(context).load(place.getPrimaryImage()).centerCrop().into(mImage);
            }
        }

        public Place getPlace() {
            return mPlace;
        }
    }
}
