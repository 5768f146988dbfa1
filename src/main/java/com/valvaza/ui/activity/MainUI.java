/*
 * Runs the app's main screen: a navigation drawer whose four entries each swap a fragment into
 * content_frame, plus an action-bar search field. selectItem is the single path for changing
 * pages, and it keeps the drawer highlight, the title and mCurrentItem in step; the entry label
 * also serves as the fragment tag. The drawer toggle invalidates the options menu on open and
 * close, so onPrepareOptionsMenu can hide search and show the app name while the drawer is open.
 * The drawer header is filled when the first OnCurrentUserLoadedEvent arrives, and that same event
 * starts UpdaterService.
 */
package com.valvaza.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaza.R;
import com.valvaza.app.service.UpdaterService;
import com.valvaza.events.OnCurrentUserLoadedEvent;
import com.valvaza.model.User;
import com.valvaza.ui.adapter.DrawerAdapter;
import com.valvaza.ui.fragment.BucketPagerFragment;
import com.valvaza.ui.fragment.FeedFragment;
import com.valvaza.ui.fragment.ProfileFragment;
import com.valvaza.ui.view.SearchView;
import com.zennerix.patchworklayout.PatchView;
import com.zennerix.patchworklayout.PatchworkLayout;

/**
 * Implements View.OnClickListener only for the user name in the drawer header; onClick dispatches
 * on the view id.
 */
public class MainUI extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MainUI.class.getSimpleName();

    /**
     * Bundle key for mCurrentItem, the selected drawer label, which is restored as the title.
     */
    private static final String KEY_STATE_TITLE = "key_state_title";

    /**
     * The drawer panel. It is the argument to isDrawerOpen and closeDrawer, and header views such
     * as profile_photo and name are looked up inside it.
     */
    private View mDrawerView;

    private DrawerLayout mDrawerLayout;

    private ListView mDrawerList;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Stays null until the first OnCurrentUserLoadedEvent; later events cannot replace it.
     */
    private User mUser;

    /**
     * Label of the selected drawer entry; selectItem also uses it as the fragment tag.
     */
    private String mCurrentItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerView = findViewById(R.id.drawer);

        // The adapter set below takes three parallel arrays (label, unselected icon, selected
        // icon), indexed by position, so position 0 is the feed entry; selectItem matches these
        // labels back against the same string resources.
        mDrawerList = (ListView) mDrawerView.findViewById(R.id.list);

        // set drawer shadow
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // set the drawer adapter
        mDrawerList.setAdapter(new DrawerAdapter(this,
                new String[] {
                        getString(R.string.ui_feed_option),
                        getString(R.string.ui_explore_option),
                        getString(R.string.ui_bucket_list_option),
                        getString(R.string.ui_setttings_option)
                },
                new int[] {
                        R.drawable.ic_feed_not_selected,
                        R.drawable.ic_explore_not_selected,
                        R.drawable.ic_myplaces_not_selected,
                        R.drawable.ic_set_not_selected
                },
                new int[] {
                        R.drawable.ic_feed_selected,
                        R.drawable.ic_explore_selected,
                        R.drawable.ic_myplaces_selected,
                        R.drawable.ic_set_selected
                }
        ));
        // A tapped row is passed to selectItem by its position.
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // set the drawer open/close toggle
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.acc_drawer_open, R.string.acc_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Invalidating the menu makes onPrepareOptionsMenu run again, so search visibility
                // and the title follow the drawer state.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }
        };
        // Registering the toggle as listener is what makes the open and close callbacks above
        // fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // select the current drawer page
        if (savedInstanceState == null) {

            // show feed by default
            selectItem(0);

        } else {

            // restore last selected item
            mCurrentItem = savedInstanceState.getString(KEY_STATE_TITLE, getString(R.string.app_name));

            // Only the title is restored on this path; no fragment transaction runs here. If the
            // key is missing, the app name is used.
            setTitle(mCurrentItem);

        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        registerForEvents(true);

    }

    /**
     * Acts on the first event only: once mUser is set, later events are ignored, so
     * UpdaterService.start runs at most once per activity instance.
     */
    public void onEventMainThread(final OnCurrentUserLoadedEvent e)
    {
        if(mUser == null)
        {
            mUser = e.user;
            updateUserUi();
            UpdaterService.start(MainUI.this);
        }
    }

    private void updateUserUi()
    {
        // The photo click listener is attached even when mUser is null; the image and name are
        // filled only when a user is present.
        PatchworkLayout photo = (PatchworkLayout) mDrawerView.findViewById(R.id.profile_photo);
        photo.setOnItemClickListener(new UserClickListener());
        if(mUser != null)
        {
            photo.setImages(mUser.getImageUrl());
            TextView name = (TextView) mDrawerView.findViewById(R.id.name);
            // The displayed name is first_name, one space, then last_name; clicks on it reach
            // onClick through its id.
            name.setText(mUser.get("first_name") + " " + mUser.get("last_name"));
            name.setOnClickListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.main, menu);

        //  Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchMenuItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The searchable configuration of this activity's component drives what the search field
        // submits.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus collapses the search field.
                if (!hasFocus) {
                    MenuItemCompat.collapseActionView(searchMenuItem);
                }
            }
        });

        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapses the field on submit. Returning false lets SearchView carry out its
                // default submit, which sends the query as a search intent.
                MenuItemCompat.collapseActionView(searchMenuItem);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // hide search while the drawer is open
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerView);
        menu.findItem(R.id.menu_item_search).setVisible(!drawerOpen);

        // show the app name while the drawer is open
        if (drawerOpen) {

            // Runs on each menu invalidation from the toggle, so the title changes as the drawer
            // opens and closes.
            setTitle(getString(R.string.app_name));

        } else {

            setTitle(mCurrentItem);

        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        // let the drawer toggle handle the home button click
        if (mDrawerToggle.onOptionsItemSelected(item)) {

            // The toggle consumes the home button and opens or closes the drawer; other items go
            // to the superclass.
            handled = true;

        } else {

            switch (item.getItemId()) {

            }

            handled = super.onOptionsItemSelected(item);

        }

        return handled;

    }

    /**
     * Looks up the label at the position, reuses a fragment already tagged with that label or
     * creates one for it, and replaces content_frame with it. For example, position 1 gives the
     * explore label, and with no tagged fragment FeedFragment.newInstance("location", true, "",
     * false) is created; the feed entry differs only in its last argument, true. It then marks the
     * row selected, sets the title and closes the drawer.
     */
    private void selectItem(int position) {
        // update the main content by replacing fragments

        String item = (String) mDrawerList.getAdapter().getItem(position);

        Fragment fragment;
        FragmentManager fm = getSupportFragmentManager();

        // A fragment kept by the FragmentManager under this label is reused instead of being
        // rebuilt.
        fragment = fm.findFragmentByTag(item);

        if (item.equals(getString(R.string.ui_feed_option))) {

            if (fragment == null) {
                fragment = FeedFragment.newInstance("location", true, "", true);
            }

        } else if (item.equals(getString(R.string.ui_explore_option))) {

            if (fragment == null) {
                fragment = FeedFragment.newInstance("location", true, "", false);
            }

        } else if (item.equals(getString(R.string.ui_setttings_option))) {

            if (fragment == null) {
                fragment = new ProfileFragment();
            }

        }
        else if (item.equals(getString(R.string.ui_bucket_list_option)))
        {

            if (fragment == null)
            {
                fragment = new BucketPagerFragment();
            }
        }

        ((DrawerAdapter)mDrawerList.getAdapter()).setItemImage(position);

        // Tagging with the label is what lets the next findFragmentByTag call find this fragment
        // again.
        fm.beginTransaction()
                .replace(R.id.content_frame, fragment, item)
                .commit();

        // remember the selected item
        mCurrentItem = item;

        setTitle(item);

        // setItemChecked keeps the list's checked row in line with the icon set by setItemImage.
        mDrawerList.setItemChecked(position, true);

        mDrawerLayout.closeDrawer(mDrawerView);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncing after onPostCreate's restore step makes the drawer indicator match whether the
        // drawer is open.
        mDrawerToggle.syncState();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // Passes configuration changes to the toggle so the drawer indicator is updated too.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The page label is saved, not getTitle(), which is the app name while the drawer is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // save the current page title
        outState.putString(KEY_STATE_TITLE, mCurrentItem);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // allow default behavior if drawer is not open
        if (!mDrawerLayout.isDrawerOpen(mDrawerView)) {
            // With the drawer closed, Back keeps its default behaviour; with it open, Back only
            // closes the drawer.
            super.onBackPressed();
        }
        else
        {
            mDrawerLayout.closeDrawer(mDrawerView);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only R.id.name is handled; other ids are ignored.
        if(view != null)
        {
            switch (view.getId())
            {
                case R.id.name:
                    launchUserActivity();
                    break;
            }
        }
    }

    private void launchUserActivity()
    {
        Intent intent = new Intent(MainUI.this, UserPageActivity.class);
        // Sends the loaded user's id under "extra_key_user_id".
        intent.putExtra("extra_key_user_id", mUser.getId());
        // FLAG_ACTIVITY_SINGLE_TOP reuses a UserPageActivity already on top of the stack instead
        // of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Routes drawer row clicks to selectItem.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            selectItem(position);

        }
    }

    /**
     * Any tap on the profile photo opens the user page, whichever image was hit.
     */
    private class UserClickListener implements PatchworkLayout.OnItemClickListener
    {
        @Override
        public void onItemClick(PatchworkLayout patchworkLayout, PatchView patchView, int imageNum, String path)
        {
            launchUserActivity();
        }
    }

}
