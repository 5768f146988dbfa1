/*
 * Checks that FragTransitioner keeps one fragment per class in a bare activity. Showing a class
 * twice returns the same instance. Hiding it leaves it attached but hidden, and showing it again
 * reveals that same instance, so the manager ends with exactly one fragment.
 */
package com.valvaza.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.valvaza.AppTestCase;
import com.valvaza.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FragTransitionerTest extends AppTestCase {

    @Test
    public void fragmentIsShownOnceByTypeHiddenAndShownAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.content_frame_layout);
        FragmentManager manager = activity.getSupportFragmentManager();
        SearchProgressFragment shown = FragTransitioner.showFragment(manager, SearchProgressFragment.class);
        // The show is queued as a pending transaction, so visibility is checked only after the
        // manager runs it.
        manager.executePendingTransactions();
        assertTrue(shown.isVisible());
        assertSame(shown, FragTransitioner.showFragment(manager, SearchProgressFragment.class));
        // PostFragment was never added, so the test passes only if hiding a class with no instance
        // is tolerated.
        FragTransitioner.hideFragments(manager, SearchProgressFragment.class, PostFragment.class);
        manager.executePendingTransactions();
        assertTrue(shown.isHidden());
        assertSame(shown, FragTransitioner.showFragment(manager, SearchProgressFragment.class));
        manager.executePendingTransactions();
        assertFalse(shown.isHidden());
        assertEquals(1, manager.getFragments().size());
    }
}
