/*
 * Hosts a ViewPager with two fixed pages, each a BucketListFragment. The first page is built with
 * true and titled as the bucket list, the second with false and titled as been-there. The pages
 * live under this fragment's child manager, so they stay tied to its lifecycle.
 */
package com.valvaza.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvaza.R;

/**
 * The signed-in user's bucket list and been-there list as two titled pages.
 */
public class BucketPagerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_bucket_pager, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives newInstance(true) and position 1 gives newInstance(false); with
                // a count of 2, no other position is ever asked for.
                return BucketListFragment.newInstance(position == 0);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.bucket_list_title : R.string.been_there_title);
            }
        });
        return view;
    }
}
