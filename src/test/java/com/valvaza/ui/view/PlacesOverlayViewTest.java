/*
 * Checks the map overlay built in code. It sets up a tab host with Search, current and showing
 * tab1, and Recent, showing tab2. It sizes its map to the overlay's own height and starts moved up
 * by that height. toggleCollapse slides it down to 0 and back up.
 */
package com.valvaza.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TabHost;

import com.valvaza.AppTestCase;
import com.valvaza.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

public class PlacesOverlayViewTest extends AppTestCase {

    @Test
    public void tabsOverTheMapSlideInAndOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlacesOverlayView overlay = new PlacesOverlayView(activity);
        // The view is built with new rather than from XML, so nothing else calls onFinishInflate.
        overlay.onFinishInflate(); // as a LayoutInflater does once it has built the view
        activity.setContentView(overlay);
        idle();
        TabHost tabs = (TabHost) overlay.findViewById(android.R.id.tabhost);
        ShadowTabHost.ShadowTabSpec search = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
        ShadowTabHost.ShadowTabSpec recents = Shadow.extract(shadowOf(tabs).getSpecByTag("Recent"));
        assertEquals("Search", search.getIndicatorLabel());
        assertEquals(R.id.tab1, search.getContentViewId());
        assertEquals("Recent", recents.getIndicatorLabel());
        assertEquals(R.id.tab2, recents.getContentViewId());
        assertEquals(overlay.getHeight(), overlay.findViewById(R.id.map).getLayoutParams().height);
        // For an overlay of height H, it starts at y = -H, fully above its top edge.
        assertEquals(-overlay.getHeight(), overlay.getY(), 0.1);
        overlay.toggleCollapse();
        // Idling the main looper for a second lets the slide run to its end before y is read. Over
        // the two toggles, y goes from -H to 0 and back to -H.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, overlay.getY(), 0.1);
        overlay.toggleCollapse();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-overlay.getHeight(), overlay.getY(), 0.1);
    }
}
