/*
 * Lists navigation drawer entries, each a text label with a leading icon, and draws one entry as
 * selected using the alternate icon, bold text and the selected color. Labels, normal icons and
 * selected icons are parallel arrays indexed by position, and mCurrent marks the selected entry
 * with 1. Calling setItemImage moves that mark and asks the list to redraw.
 */
package com.valvaza.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvaza.R;

public class DrawerAdapter extends BaseAdapter{

    /**
     * This field is static, so each new adapter replaces the inflater that all instances share.
     */
    private static LayoutInflater mInflater=null;
    Context mContext;
    String[] mData;
    int[] mDrawables;
    int[] mDrawablesSelected;
    /**
     * Holds four flags, so getView handles at most four entries; with a longer data array,
     * position 4 throws.
     */
    int[] mCurrent = {0,0,0,0};

    public DrawerAdapter(Context context, String[] data, int[] image, int[] imageSelected) {
        mContext=context;
        mData = data;
        mDrawables = image;
        mDrawablesSelected = imageSelected;
        mInflater = ( LayoutInflater ) context.
                getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    /**
     * Only position is marked selected. A position outside 0..3 throws.
     */
    public void setItemImage(int position) {
        for(int i = 0; i < mCurrent.length; i ++) mCurrent[i] = 0;
        mCurrent[position] = 1;
        // Makes the list redraw its visible rows, so both the old and the new selection change
        // style.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null)
            vi = mInflater.inflate(R.layout.drawer_list_item, null);

        TextView tab = (TextView)vi.findViewById(R.id.drawer_tab);
        tab.setText(mData[position]);

        // Both branches set the icon, the typeface and the color, so a recycled row never keeps
        // the styling of the row it showed before.
        if(mCurrent[position] == 0){
            tab.setCompoundDrawablesWithIntrinsicBounds(mDrawables[position], 0, 0, 0);
            tab.setTypeface(null, Typeface.NORMAL);
            tab.setTextColor(mContext.getResources().getColor(R.color.drawer_item));
        }else {
            tab.setCompoundDrawablesWithIntrinsicBounds(mDrawablesSelected[position], 0, 0, 0);
            tab.setTypeface(null, Typeface.BOLD);
            tab.setTextColor(mContext.getResources().getColor(R.color.drawer_item_selected));
        }

        return vi;
    }
}
