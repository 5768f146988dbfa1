/*
 * Tests the bucket list pager: page 0 lists the user's wouldGo places and page 1 the places they
 * rated. Each list loads twenty rows at a time. openBucketList seeds 25 places and the given rows,
 * signs in as "me" and opens the drawer entry; list(page) finds each page's ListView, and
 * scrollAll keeps scrolling until no new rows arrive.
 */
package com.valvaza.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.valvaza.AppTestCase;
import com.valvaza.R;
import com.valvaza.model.Place;
import com.valvaza.ui.activity.HeadlessMainActivity;
import com.valvaza.ui.activity.MainUI;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BucketPagerFragmentTest extends AppTestCase {

    private MainUI main;

    /** Signs in as "me" over places p00..p24 with the given bucketList and ratings rows; opens the drawer's bucket list. */
    private void openBucketList(String bucketList, String ratings) throws Exception {
        StringBuilder places = new StringBuilder();
        // The places are p00 to p24, all at the same coordinates, so only the seeded rows decide
        // which places show.
        for (int i = 0; i < 25; i++) {
            places.append(String.format("%s{'_id': 'p%02d', 'name': 'Place %02d', 'lat': 35.3, 'lng': -120.6}", i == 0 ? "" : ",", i, i));
        }
        seed("{'user': [{'_id': 'me', 'first_name': 'Ann', 'last_name': 'Lee', 'google_plus_id': 'g1',"
                + " '_socialIdentity': {'google': {'access_token': 'google-token-g1'}}}],"
                + " 'places': [" + places + "], 'bucketList': [" + bucketList + "], 'ratings': [" + ratings + "]}");
        signIn("google-token-g1");
        main = follow(start(HeadlessMainActivity.class));
        ListView drawer = (ListView) main.findViewById(R.id.drawer).findViewById(R.id.list);
        // Drawer position 2 opens the bucket list screen.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        idle();
    }

    /** Rows of the user for the given places, the first the newest. */
    private static String rows(String user, String extra, int... places) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < places.length; i++) {
            // The ect minute is 59 - i, so row 0 is newest; for three places the minutes are 59,
            // 58 and 57.
            rows.append(String.format("%s{'userId': '%s', 'placeId': 'p%02d', %s, '_kmd': {'ect': '2020-01-01T00:%02d:00.000Z'}}",
                    i == 0 ? "" : ",", user, places[i], extra, 59 - i));
        }
        return rows.toString();
    }

    private ListView list(int page) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager id and
        // the page, and that tag exists only after the page has been created.
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.ui_bucket_list_option))
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(R.id.list);
        return list;
    }

    /** Scrolls to the end until no more rows come; the names of the list's places. */
    private List<String> scrollAll(ListView list) throws Exception {
        waitFor(() -> list.getAdapter() != null);
        // Starting at -1 makes the first pass run; the loop stops once a pass adds no rows, or
        // after four passes.
        int count = -1;
        for (int pass = 0; pass < 4 && count != list.getAdapter().getCount(); pass++) {
            count = list.getAdapter().getCount();
            // Selecting the last row scrolls to the end, which can start loading the next page.
            list.setSelection(count - 1);
            idle();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Place place = (Place) list.getAdapter().getItem(i);
            // A null item stands for a row that is still loading.
            names.add(place == null ? "(pending)" : place.getName());
        }
        return names;
    }

    private static List<String> names(int... places) {
        List<String> names = new ArrayList<>();
        for (int place : places) {
            names.add(String.format("Place %02d", place));
        }
        return names;
    }

    @Test
    public void bucketListPagesTwentyAtATimeAndARowOpensThePlace() throws Exception {
        int[] all = new int[25];
        for (int i = 0; i < 25; i++) {
            // all holds 24 down to 0, so p24 gets the newest row and comes first.
            all[i] = 24 - i;
        }
        openBucketList(rows("me", "'wouldGo': true", all), "");
        ListView bucket = list(0);
        waitFor(() -> bucket.getAdapter() != null);
        // 21 is the first twenty places plus one row still pending.
        assertEquals(21, bucket.getAdapter().getCount());
        assertEquals(names(all), scrollAll(bucket));
        // After scrolling to the end, the last four places are on screen.
        assertTrue(texts(bucket).containsAll(names(3, 2, 1, 0)));
        assertTrue(texts(main.findViewById(R.id.pager)).contains("No places you have been to yet"));

        // The second-to-last row is Place 01, since the last is Place 00.
        int row = bucket.getCount() - 2;
        // getChildAt takes an index among visible children, so the first visible position is
        // subtracted.
        bucket.performItemClick(bucket.getChildAt(row - bucket.getFirstVisiblePosition()), row, row);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(".ui.activity.PlaceDetailsActivity", next.getComponent().getShortClassName());
        assertEquals("p01", next.getStringExtra("extra_id"));
    }

    @Test
    public void beenThereListsOnlyThePlacesTheUserRated() throws Exception {
        // bob's wouldGo and rating rows must not show; "me" rated 7 and then 3, in that order.
        openBucketList(rows("bob", "'wouldGo': true", 1, 2),
                rows("me", "'userRating': 4, 'wouldGoBack': true", 7, 3) + "," + rows("bob", "'userRating': 2", 5));
        assertEquals(names(7, 3), scrollAll(list(1)));
        assertEquals(Arrays.asList(), scrollAll(list(0)));
        // The empty bucket page shows its own message.
        assertTrue(texts(list(0).getRootView()).contains("No places on your bucket list yet"));
    }
}
