/*
 * Shows places in two row layouts, one with an image and one without, chosen by whether the place
 * has a primary image. Declaring two view types makes the list hand back a recycled row only for a
 * position of the same type. The layout picked when a row was inflated therefore still fits when
 * its holder is reused.
 */
package com.valvaza.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.valvaza.R;
import com.valvaza.model.Place;

import java.util.List;

/**
 * The adapter to bind {@link com.valvaza.model.Place} data to a layout
 */
public class PlaceListAdapter extends ArrayAdapter<Place> {
    private static final int TYPE_COUNT = 2;

    private final LayoutInflater mInflater;
    public PlaceListAdapter(Context context, List<Place> places) {
        super(context, 0, places);
        this.mInflater = LayoutInflater.from(context);
    }

    @Override public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override public int getItemViewType(int position) {
        Place place = getItem(position);
        // A null or empty primary image gives type 0, the layout without an image; any other value
        // gives type 1.
        return Strings.isNullOrEmpty(place.getPrimaryImage()) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Place place = getItem(position);

        boolean hasImage = getItemViewType(position) == 1;

        Place.ViewHolder holder;
        if (convertView == null) {
            // The layout is chosen only at inflate time; reuse depends on the view-type split
            // above.
            convertView = mInflater.inflate(hasImage ? R.layout.place_list_row : R.layout.place_list_row_no_image, parent, false);
            holder = new Place.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Place.ViewHolder) convertView.getTag();
        }

        holder.setPlace(place, getContext());

        return convertView;
    }
}
