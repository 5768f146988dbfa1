/*
 * Robolectric tests drive PlaceSearchActivity through search intents over four stubbed places near
 * a fixed location, checking the loading view, distance-ordered results, map cards and markers,
 * voice search and the empty state. directory() seeds the places and the location before every
 * test, and it sends AsyncTasks to a paused executor. search() builds the activity and stores its
 * controller, and results(), title() and markers() all read that controller, so each test must
 * call search() first. results() has to run the queued background work and then idle the main
 * looper before any result rows appear.
 */
package com.valvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.valvaza.AppTestCase;
import com.valvaza.R;
import com.valvaza.services.PlaceManager;
import com.valvaza.ui.fragment.PlaceListMapFragment;
import com.valvaza.ui.fragment.SearchProgressFragment;
import com.valvaza.utils.LocationUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installs the Searchable shadow so the activity's SearchManager can resolve searchable info for
 * itself.
 */
@Config(shadows = PlaceSearchActivityTest.Searchable.class)
public class PlaceSearchActivityTest extends AppTestCase {
    /**
     * AsyncTasks queue here and run only on runAll(), which lets a test observe the loading view
     * before any result exists.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActivityController<PlaceSearchActivity> controller;

    /** Robolectric's SearchManager knows no searchable activity; this one reads the manifest's. */
    @Implements(SearchManager.class)
    public static class Searchable {
        /**
         * Replaces SearchManager.getSearchableInfo, so the activity gets the searchable
         * configuration declared for the component in the manifest.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            Context context = org.robolectric.RuntimeEnvironment.getApplication();
            ActivityInfo info = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
            // Calls the static SearchableInfo.getActivityMetaData through reflection to parse the
            // searchable meta-data from the ActivityInfo read with GET_META_DATA.
            return (SearchableInfo) SearchableInfo.class.getMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class)
                    .invoke(null, context, info, 0);
        }
    }

    @Before
    public void directory() throws Exception {
        // All four places share longitude 23.0, so their distance from 42.0 depends only on
        // latitude: 0.1 degree is about 6.9 mi (Cafe Mid) and 0.005 degree is about 0.3 mi (Cafe
        // Near). Cafe Far never appears in any expected list.
        setting("stubs.kinvey.places", "[{'_id': 'far', 'name': 'Cafe Far', 'lat': 42.3, 'lng': 23.0},"
                + " {'_id': 'mid', 'name': 'Cafe Mid', 'lat': 42.1, 'lng': 23.0},"
                + " {'_id': 'near', 'name': 'Cafe Near', 'lat': 42.005, 'lng': 23.0},"
                + " {'_id': 'bar', 'name': 'Bar Close', 'lat': 42.003, 'lng': 23.0}]");
        locateAt(42.0, 23.0);
        // Without this override, the search task would run on Robolectric's own executor, and the
        // loading assertion could no longer see the progress state.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private PlaceSearchActivity search(String action, String query) throws Exception {
        Intent intent = new Intent(action).setClass(app, PlaceSearchActivity.class);
        // A null query leaves out the QUERY extra, as the voice action test needs; setup() takes
        // the activity through create, start and resume.
        controller = Robolectric.buildActivity(PlaceSearchActivity.class, query == null ? intent : intent.putExtra(SearchManager.QUERY, query)).setup();
        return controller.get();
    }

    private List<String> results() throws Exception {
        // Background tasks must finish before the looper idles, so that their results are posted
        // and then drawn into the content frame.
        background.runAll();
        idle();
        return texts(controller.get().findViewById(R.id.content_frame));
    }

    private String title() {
        // toString of the text list gives the bracketed form the tests compare, e.g. "[cafe]".
        return texts(controller.get().getSupportActionBar().getCustomView()).toString();
    }

    @Test
    public void termSearchShowsLoadingThenNearestFirstAndOpensAResult() throws Exception {
        PlaceSearchActivity activity = search(Intent.ACTION_SEARCH, "cafe");
        // The content frame still holds the progress fragment at this point, because the paused
        // executor has not run the search yet.
        SearchProgressFragment progress = (SearchProgressFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(progress.isShowingLoadingView());
        // Bar Close is closer but does not match "cafe", so the nearest matching place, Cafe Near,
        // comes first.
        assertEquals(Arrays.asList("Cafe Near", "0.3 mi", "Cafe Mid", "6.9 mi"), results());
        // The query is stored in the activity's private preferences under last_search.
        assertEquals("cafe", activity.getPreferences(Context.MODE_PRIVATE).getString("last_search", null));
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Position 1 is the second row, Cafe Mid, so the started details intent must carry id
        // "mid".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mid", next.getStringExtra("extra_id"));
    }

    @Test
    public void mapShowsCardsWhoseSelectionMarksTheMapAndSurvivesRecreation() throws Exception {
        showCafesOnTheMap();
        ViewPager cards = (ViewPager) controller.get().findViewById(R.id.pager);
        assertEquals(Arrays.asList("Cafe Near", "0.3 mi", "Cafe Mid", "6.9 mi"), texts(cards));
        // An asterisk marks a marker drawn with ic_map_marker_shadow; it belongs to the selected
        // card, which at first is the first one.
        assertEquals(Arrays.asList("Cafe Near*", "Cafe Mid"), markers());
        cards.setCurrentItem(1);
        assertEquals(Arrays.asList("Cafe Near", "Cafe Mid*"), markers());
        // Recreating the activity must keep the selected card, the title and the list menu item.
        controller.recreate();
        idle();
        assertEquals(Arrays.asList("Cafe Near", "Cafe Mid*"), markers());
        assertEquals("[cafe]", title());
        assertTrue(controller.get().getWindow().getDecorView().findViewById(R.id.menu_item_list).isShown());
        cards = (ViewPager) controller.get().findViewById(R.id.pager);
        // Pager children are looked up by their text, since their child order need not follow card
        // position.
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (texts(cards.getChildAt(i)).contains("Cafe Mid")) {
                cards.getChildAt(i).performClick();
            }
        }
        assertEquals("mid", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("extra_id"));
    }

    @Test
    public void newPlacesOnTheSamePageRedrawTheMarkers() throws Exception {
        showCafesOnTheMap();
        PlaceListMapFragment map = (PlaceListMapFragment) controller.get().getSupportFragmentManager().findFragmentByTag(PlaceListMapFragment.TAG);
        // Giving the same fragment a new one-place list must drop the old markers and mark the
        // only place as selected.
        map.setPlaces(new ArrayList<>(Arrays.asList(PlaceManager.getPlace("mid"))));
        assertEquals(Arrays.asList("Cafe Mid*"), markers());
    }

    private void showCafesOnTheMap() throws Exception {
        search(Intent.ACTION_SEARCH, "cafe");
        results();
        // The map menu item is found and clicked as a view in the decor, and the idle lets the
        // switch to the map take effect.
        controller.get().getWindow().getDecorView().findViewById(R.id.menu_item_map).performClick();
        idle();
    }

    private List<String> markers() {
        List<String> markers = new ArrayList<>();
        for (Marker marker : ((MapView) controller.get().findViewById(R.id.map)).getMap().markers) {
            // Each marker title gets an asterisk when its icon's resourceId is the shadow
            // drawable, e.g. "Cafe Mid*".
            markers.add(marker.title + (marker.icon.resourceId == R.drawable.ic_map_marker_shadow ? "*" : ""));
        }
        return markers;
    }

    @Test
    public void voiceActionWithoutQuerySearchesTheNeighbourhood() throws Exception {
        // A voice search action without a query searches everything nearby, so Bar Close at 0.2 mi
        // leads.
        search("com.google.android.gms.actions.SEARCH_ACTION", null);
        assertEquals(Arrays.asList("Bar Close", "0.2 mi", "Cafe Near", "0.3 mi"), results());
        assertEquals("[Search nearby]", title());
    }

    @Test
    public void noResultsShowTheEmptyStateAndAnEmptyFieldSearchesNearby() throws Exception {
        PlaceSearchActivity activity = search(Intent.ACTION_SEARCH, "tea");
        assertEquals(Arrays.asList("No places found"), results());
        // The map menu item stays disabled when there are no results to show.
        assertTrue(!activity.getWindow().getDecorView().findViewById(R.id.menu_item_map).isEnabled());
        // Clicking the custom title opens the search field, which then takes the empty query.
        activity.getSupportActionBar().getCustomView().performClick();
        idle();
        EditText field = (EditText) activity.getWindow().getDecorView().findViewById(R.id.search_src_text);
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search from the field starts a new intent, and newIntent feeds it back to the same
        // activity.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("Bar Close", "0.2 mi", "Cafe Near", "0.3 mi"), results());
    }

    @Test
    public void milesConvertToRadiansOfTheEarth() {
        // A quarter of the earth's circumference, about 6215 miles, is a right angle.
        assertEquals(Math.PI / 2, LocationUtils.milesToRadians(6215), 0.01);
    }
}
