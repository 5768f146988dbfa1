/*
 * Covers the place details screen against a seeded backend. The data holds one place with two
 * photos, opening hours, contact rows and one post, two earlier ratings, and two users, with 'me'
 * signed in and the device located at 42.0, 23.0. Pages are opened by id or by a shared link. The
 * helpers wait for the name to appear, click and then move the clock forward, and read what the
 * local store wrote to disk. The tests check the photo and map switch, the hours, the contact
 * intents and clipboard, the bucket list, the rating dialog and the percentage it drives, plus a
 * standalone list layout and DayHours.
 */
package com.valvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.api.client.json.GenericJson;
import com.google.android.gms.maps.model.Marker;
import com.melnykov.fab.FloatingActionButton;
import com.valvaza.AppTestCase;
import com.valvaza.R;
import com.valvaza.app.Kinvey;
import com.valvaza.model.DayHours;
import com.valvaza.services.PlaceManager;
import com.valvaza.ui.view.AdaptableLinearLayout;
import com.valvaza.ui.view.ImageViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

public class PlaceDetailsActivityTest extends AppTestCase {
    /**
     * The page under test; open sets it, and text and the tests read it.
     */
    private PlaceDetailsActivity page;

    @Before
    public void world() throws Exception {
        // Of the two seeded ratings, one says 'would go back', which the page shows as 50%.
        seed("{'user': [{'_id': 'me', 'first_name': 'Ann', 'last_name': 'Lee', 'google_plus_id': 'g1',"
                + " '_socialIdentity': {'google': {'access_token': 'google-token-g1'}}},"
                + " {'_id': 'u2', 'first_name': 'Bo', 'last_name': 'Ek', 'google_plus_id': 'g2'}],"
                + " 'places': [{'_id': 'p1', 'name': 'Cafe One', 'address': '12 Main St, Springfield, IL',"
                + "  'phone': '555 0101', 'url': 'https://one.example.org', 'lat': 42.01, 'lng': 23.0,"
                + "  'gpPhotoUrls': ['file:///none/a.jpg', 'file:///none/b.jpg'],"
                + "  'hours': [{'dayOpen': 1, 'timeOpen': '0900', 'timeClose': '1200'}, {'dayOpen': 5, 'timeOpen': '1200', 'timeClose': '2330'}]}],"
                + " 'ratings': [{'userId': 'u2', 'placeId': 'p1', 'userRating': 4, 'wouldGoBack': true},"
                + "  {'userId': 'u3', 'placeId': 'p1', 'userRating': 2, 'wouldGoBack': false}],"
                + " 'posts': [{'author': 'u2', 'placeId': 'p1', 'text': 'Great coffee'}]}");
        signIn("google-token-g1");
        // Places the device near the place: 42.0 against the place's 42.01.
        locateAt(42.0, 23.0);
    }

    /**
     * Polls until the page either finishes or fills in the place name, so one helper serves both
     * places that load and places that close the page. Each poll moves the clock forward 50 ms.
     */
    private PlaceDetailsActivity open(Intent intent) throws Exception {
        page = start(PlaceDetailsActivity.class, intent);
        waitFor(() -> {
            // Time passes while the page loads: its spinner redraws the window, which fills it in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return page.isFinishing() || text(R.id.place_name).length() > 0;
        });
        idle();
        return page;
    }

    private PlaceDetailsActivity open(String id) throws Exception {
        return open(new Intent(app, PlaceDetailsActivity.class).putExtra("extra_id", id));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * After the click the clock moves forward one second so that delayed work can run, then
     * pending tasks are drained.
     */
    private void click(View view) throws Exception {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    /**
     * Reads, as UTF-8, the JSON file the store keeps for a collection under files/kinvey; it
     * throws if that collection has no file yet.
     */
    private String stored(String collection) throws Exception {
        File file = new File(app.getFilesDir(), "kinvey/" + collection + ".json");
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void placePageShowsThePlaceItsPhotosOrMapAndItsPosts() throws Exception {
        open("p1");
        assertEquals("Cafe One", text(R.id.place_name));
        // 50% comes from one of the two seeded ratings saying 'would go back'.
        assertEquals("50%", text(R.id.valvaZaPercent));
        assertTrue(texts(page.getWindow().getDecorView()).contains("Here is all about this place."));
        assertTrue(page.findViewById(R.id.images).isShown());
        assertEquals(2, ((ViewPager) page.findViewById(R.id.image_pager)).getAdapter().getCount());
        // The map action swaps the header from the photo pager to a map whose first marker carries
        // the place name and latitude.
        click(page.getWindow().getDecorView().findViewById(R.id.menu_item_map));
        assertTrue(page.findViewById(R.id.map).isShown());
        assertFalse(page.findViewById(R.id.images).isShown());
        Marker marker = ((MapView) page.findViewById(R.id.map)).getMap().markers.get(0);
        assertEquals("Cafe One 42.01", marker.title + " " + marker.position.latitude);
        // The hours start collapsed, and the expand control reveals them.
        assertFalse(page.findViewById(R.id.hours).isShown());
        click(page.findViewById(R.id.expand_collapse));
        // dayOpen 1 shows as Monday and 5 as Friday, with Sunday listed first. '0900' reads 9:00
        // AM and '2330' reads 11:30 PM, and any day without an entry reads Closed.
        assertEquals("Sunday: Closed\nMonday: 9:00 AM - 12:00 PM\nTuesday: Closed\nWednesday: Closed\n"
                + "Thursday: Closed\nFriday: 12:00 PM - 11:30 PM\nSaturday: Closed", text(R.id.hours));
        // The test expects the address on two lines, '12 Main St' and then 'Springfield, IL' once
        // trimmed.
        String[] address = text(R.id.address).split("\n");
        assertEquals("12 Main St|Springfield, IL|555 0101|https://one.example.org",
                address[0] + "|" + address[1].trim() + "|" + text(R.id.phone) + "|" + text(R.id.link));
        waitFor(() -> texts(page.findViewById(R.id.place_post_frag)).contains("Great coffee"));
    }

    @Test
    public void photoCounterFollowsThePageAndRemovingAllPhotosLeavesThePlaceholder() throws Exception {
        open("p1");
        ImageViewPager images = (ImageViewPager) page.findViewById(R.id.images);
        ViewPager pager = (ViewPager) page.findViewById(R.id.image_pager);
        TextView counter = (TextView) page.findViewById(R.id.page_counter);
        assertTrue(counter.isShown());
        // The counter starts on the last photo, 2/2, and follows the pager back to 1/2.
        assertEquals("2/2", text(R.id.page_counter));
        pager.setCurrentItem(0);
        assertEquals("1/2", text(R.id.page_counter));
        // Removing every photo leaves one placeholder page, no current image and a hidden counter.
        images.removeAllImages();
        pager.requestLayout();
        idle();
        assertEquals(1, pager.getAdapter().getCount());
        assertNull(images.getCurrentImage());
        assertFalse(counter.isShown());
    }

    /**
     * Uses AdaptableLinearLayout directly in the page's content view. It must rebuild its rows on
     * each adapter change, keep following the adapter after a detach and reattach, not repeat rows
     * when the same adapter is set again, and show the empty view once the adapter is empty.
     */
    @Test
    public void postListFollowsItsAdapterAcrossChangesDetachAndRepeatedSetting() throws Exception {
        open("p1");
        ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
        AdaptableLinearLayout posts = new AdaptableLinearLayout(page);
        TextView empty = new TextView(page);
        empty.setText("No posts");
        posts.setEmptyView(empty);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(page, android.R.layout.simple_list_item_1);
        content.addView(posts);
        posts.setAdapter(adapter);
        // Notifying before the adapter has any data must not break the updates that follow.
        adapter.notifyDataSetChanged();
        adapter.addAll("a", "b", "c");
        adapter.remove("b");
        assertEquals(Arrays.asList("a", "c"), texts(posts));
        content.removeView(posts);
        content.addView(posts);
        adapter.add("d");
        assertEquals(Arrays.asList("a", "c", "d"), texts(posts));
        // After the same adapter is set a second time, clearing it must still leave only the empty
        // view.
        posts.setAdapter(adapter);
        adapter.clear();
        assertEquals(Collections.singletonList("No posts"), texts(posts));
    }

    @Test
    public void rowsOpenTheirIntentsLongPressCopiesAndPostIsForThisPlace() throws Exception {
        open("p1");
        click(page.findViewById(R.id.phone));
        Intent dial = shadowOf(page).getNextStartedActivity();
        // The phone row opens the dialer with a tel uri holding the number exactly as stored.
        assertEquals(Intent.ACTION_DIAL + " tel:555 0101", dial.getAction() + " " + dial.getData());
        click(page.findViewById(R.id.link));
        assertEquals("https://one.example.org", shadowOf(page).getNextStartedActivity().getData().toString());
        click(page.findViewById(R.id.address));
        // The address row opens a geo uri at the place's coordinates, with the address as the
        // query; the directions row puts the same coordinates after '@'.
        assertTrue(shadowOf(page).getNextStartedActivity().getData().toString().startsWith("geo:42.01,23.0?q=12"));
        click(page.findViewById(R.id.directions));
        assertTrue(shadowOf(page).getNextStartedActivity().getData().toString().contains("@42.01,23.0"));
        click(page.findViewById(R.id.post));
        Intent post = shadowOf(page).getNextStartedActivity();
        // The post button opens PostActivity with this place's id as the extra.
        assertEquals(PostActivity.class.getName() + " p1", post.getComponent().getClassName() + " " + post.getStringExtra("extra_id"));
        // A long press copies the phone number to the clipboard and confirms it with a toast.
        page.findViewById(R.id.phone).performLongClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("555 0101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", lastToast());
    }

    @Test
    public void linkOpensThePlaceItNamesAndWithoutOneGoesToMainUi() throws Exception {
        // The place id comes from the link's 'place' query parameter, and the other parameters are
        // ignored; a link without one finishes the page and forwards to MainUI.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/p?x=1&place=p1")));
        assertEquals("Cafe One", text(R.id.place_name));
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/p?x=1")));
        assertTrue(page.isFinishing());
        assertEquals(".ui.activity.MainUI", nextStartedClass(page));
    }

    @Test
    public void linkToAnotherPlaceWhileOpenShowsThatPlace() throws Exception {
        // A second place holding only an id and a name, saved before the page opens.
        GenericJson two = new GenericJson();
        two.put("_id", "p2");
        two.put("name", "Cafe Two");
        Kinvey.client().appData("places", GenericJson.class).saveBlocking(two).execute();
        ActivityController<PlaceDetailsActivity> controller = Robolectric.buildActivity(PlaceDetailsActivity.class,
                new Intent(app, PlaceDetailsActivity.class).putExtra("extra_id", "p1")).setup();
        page = controller.get();
        waitFor(() -> text(R.id.place_name).equals("Cafe One"));
        // newIntent on the live page must switch it to the new place without starting a new
        // activity.
        controller.newIntent(new Intent(app, PlaceDetailsActivity.class).putExtra("extra_id", "p2"));
        waitFor(() -> text(R.id.place_name).equals("Cafe Two"));
    }

    @Test
    public void placeThatCannotLoadClosesThePage() throws Exception {
        // No seeded place has the id 'gone', so loading fails and the page closes with a toast.
        open("gone");
        assertTrue(page.isFinishing());
        assertEquals("Could not load the place", lastToast());
    }

    @Test
    public void bucketListToggleSavesAndDeletesTheRecord() throws Exception {
        open("p1");
        click(page.findViewById(R.id.bucketList));
        // The label flips once the record is saved, and the stored file must then hold a
        // bucketList record for p1; toggling back removes that record.
        waitFor(() -> text(R.id.bucketList).equals("Remove from bucket list"));
        assertTrue(stored("bucketList").contains("\"placeId\":\"p1\""));
        click(page.findViewById(R.id.bucketList));
        waitFor(() -> text(R.id.bucketList).equals("Add to bucket list"));
        assertFalse(stored("bucketList").contains("p1"));
    }

    /** Gives four stars and "would go back"; the accept button waits for both. */
    private void rate() throws Exception {
        click(page.findViewById(R.id.rate));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View accept = dialog.findViewById(R.id.accept);
        ((RatingBar) dialog.findViewById(R.id.rating_stars)).setRating(4);
        // Stars alone leave the accept button disabled.
        assertFalse(accept.isEnabled());
        click(dialog.findViewById(R.id.rating_radio_yes));
        assertTrue(accept.isEnabled());
        click(accept);
    }

    @Test
    public void ratingNeedsStarsAndAnswerThenShowsTheSavedCounts() throws Exception {
        open("p1");
        rate();
        // The new rating is a third vote that says 'would go back', so two of three gives 67%.
        waitFor(() -> text(R.id.valvaZaPercent).equals("67%"));
        assertTrue(stored("ratings").contains("\"userId\":\"me\""));
        FloatingActionButton fab = (FloatingActionButton) page.findViewById(R.id.rate);
        // After a 'yes' rating, the rate button takes the go colour and icon, and the bucket list
        // button is hidden.
        assertEquals(app.getResources().getColor(R.color.go), fab.getColorNormal());
        assertEquals(R.drawable.ic_fab_go_white, shadowOf(fab.getDrawable()).getCreatedFromResId());
        assertFalse(page.findViewById(R.id.bucketList).isShown());
    }

    @Test
    public void ratingAPlaceThatCameWithoutARatingSavesIt() throws Exception {
        open("p1");
        // Clears the rating the cached place came with, so the new rating is saved onto a place
        // that has no rating value.
        PlaceManager.getPlace("p1").set("placeRating", null);
        rate();
        waitFor(() -> text(R.id.valvaZaPercent).equals("67%"));
    }

    @Test
    public void storedRatingPrefillsTheDialogAndHidesTheBucketList() throws Exception {
        // A stored rating with no userId: five stars and 'would not go back'. The assertions below
        // expect the page to treat it as the signed-in user's own rating.
        GenericJson mine = new GenericJson();
        mine.put("placeId", "p1");
        mine.put("userRating", 5);
        mine.put("wouldGoBack", false);
        Kinvey.client().appData("ratings", GenericJson.class).saveBlocking(mine).execute();
        open("p1");
        assertFalse(page.findViewById(R.id.bucketList).isShown());
        // With this 'no' vote added, only one of three ratings says 'would go back', which gives
        // 33%.
        assertEquals("33%", text(R.id.valvaZaPercent));
        assertEquals(app.getResources().getColor(R.color.no), ((FloatingActionButton) page.findViewById(R.id.rate)).getColorNormal());
        click(page.findViewById(R.id.rate));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog opens with the stored five stars and 'no' already checked, so accept is
        // enabled straight away.
        assertEquals(5f, ((RatingBar) dialog.findViewById(R.id.rating_stars)).getRating(), 0);
        assertTrue(((RadioButton) dialog.findViewById(R.id.rating_radio_no)).isChecked());
        assertTrue(dialog.findViewById(R.id.accept).isEnabled());
    }

    @Test
    public void hoursWithoutAClosingTimeAreNotOpen() {
        // With only an opening time set and no closing time, isOpen is false at the current time.
        DayHours hours = new DayHours();
        hours.set("timeOpen", "0000");
        assertFalse(hours.isOpen(Calendar.getInstance()));
    }
}
