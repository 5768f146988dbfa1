/*
 * Base class for the app's fragments. It provides toasts sent as events, event-bus registration
 * tied to start and stop, a startActivity that does not crash, and a step-by-step tutorial. Toast
 * requests are posted on the default EventBus and shown by onEventMainThread, so each registered
 * fragment receives them on the main thread. showTutorial takes the steps from getTutorial, skips
 * those already seen according to a count saved in default shared preferences, and shows the next
 * one. Each onDismiss then shows the following step and saves the new count.
 */
package com.valvaza.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.valvaza.R;
import com.valvaza.events.ShowToastEvent;
import com.valvaza.ui.view.AbsolutePopupView;
import com.valvaza.ui.view.tutorial.TutorialItem;
import com.valvaza.ui.view.tutorial.TutorialPopupView;

import de.greenrobot.event.EventBus;

import java.util.Queue;

public abstract class BaseFragment extends Fragment implements AbsolutePopupView.OnDismissListener {
    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Tracks registration so that registerForEvents can be called again, for example to switch to
     * sticky, without registering the same subscriber twice.
     */
    private boolean mIsRegistered = false;

    private Queue<TutorialItem> mTutorialItems;
    private String mTutorialKey;
    private int mTutorialCount = 0;

    public void showToast(final String toasty) {
        showToast(toasty, false);
    }

    public void showToast(final int toastyId) {
        showToast(toastyId, false);
    }

    public void showToast(String toasty, boolean longToast) {
        EventBus.getDefault()
                .post(new ShowToastEvent(toasty, longToast));
    }

    public void showToast(int toastyId, boolean longToast) {
        EventBus.getDefault()
                .post(new ShowToastEvent(toastyId, longToast));
    }

    public void onEventMainThread(ShowToastEvent event) {
        event.showToast(getActivity());
    }

    protected void registerForEvents() {
        registerForEvents(false);
    }

    protected void registerForEvents(boolean sticky) {
        if (mIsRegistered) {
            // Unregistering first is needed because EventBus rejects a subscriber that is
            // registered twice.
            EventBus.getDefault().unregister(this);
        }

        if (sticky) {
            EventBus.getDefault().registerSticky(this);
        }
        else {
            EventBus.getDefault().register(this);
        }

        mIsRegistered = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        registerForEvents();
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts an activity.
     *
     * @param intent the intent representing the activity to start.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Failed to start activity with: " + intent, e);

            // When no app can handle the intent, the user sees a long toast instead of a crash.
            showToast(R.string.no_available_activity, true);
        }
    }

    public int getActionBarHeight() {
        TypedArray actionbarSizeTypedArray = getActivity().getTheme().obtainStyledAttributes(
                new int[]{R.attr.actionBarSize});
        // Falls back to 0 px when the theme defines no actionBarSize.
        int height = actionbarSizeTypedArray.getDimensionPixelSize(0, 0);
        // The value is read before the TypedArray is recycled, because a recycled array cannot be
        // read.
        actionbarSizeTypedArray.recycle();

        return height;
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    /**
     * Subclasses override this to supply tutorial steps; null means there is no tutorial, and
     * showTutorial then does nothing.
     */
    protected Queue<TutorialItem> getTutorial() {
        return null;
    }

    protected void showTutorial(String key) {
        // Once a queue has been loaded, later calls do nothing.
        if (mTutorialItems == null) {
            mTutorialItems = getTutorial();

            if (mTutorialItems != null) {
                mTutorialKey = key;

                if (!Strings.isNullOrEmpty(mTutorialKey)) {
                    mTutorialCount = PreferenceManager.getDefaultSharedPreferences(getActivity())
                                                      .getInt(mTutorialKey, 0);

                    // For example, 5 steps with a saved count of 2 drop the first two and show the
                    // third; a count of 5 or more returns without showing anything.
                    if (mTutorialCount < mTutorialItems.size()) {
                        for (int i = 0; i < mTutorialCount; i++) {
                            mTutorialItems.poll();
                        }
                    }
                    else {
                        return;
                    }
                }

                if (!mTutorialItems.isEmpty()) {
                    TutorialItem ti = mTutorialItems.poll();
                    TutorialPopupView tpv = new TutorialPopupView(getActivity(), ti);
                    tpv.setOnDismissListener(this);
                    tpv.show();
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        // Counts the step just dismissed before showing the next one, so the saved value equals
        // the number of steps seen.
        mTutorialCount++;

        if (!mTutorialItems.isEmpty()) {
            TutorialItem ti = mTutorialItems.poll();
            TutorialPopupView tpv = new TutorialPopupView(getActivity(), ti);
            tpv.setOnDismissListener(this);
            tpv.show();
        }

        // Without a key, progress stays in memory only and is not restored by a later
        // showTutorial.
        if (!Strings.isNullOrEmpty(mTutorialKey)) {
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                             .edit()
                             .putInt(mTutorialKey, mTutorialCount)
                             .apply();
        }
    }

    public ActionBar getSupportActionBar() {
        // The host activity must be an ActionBarActivity, or the cast throws ClassCastException.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }
}
