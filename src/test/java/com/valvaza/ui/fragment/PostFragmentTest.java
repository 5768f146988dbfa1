/*
 * Drives the post-composing screen end to end under Robolectric. Setup gives a signed-in user
 * holding a Google token, a place directory and a device location. Then the main screen's FAB, a
 * place page or a share intent opens PostActivity. Tests type text and tap buttons, then inspect
 * the place picker, image copies in the cache, stored pending posts, started services and the
 * share views' recorded posts. Helpers build those entry paths and write camera-like JPEGs, and
 * Media answers calls made to the media provider's authority.
 */
package com.valvaza.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.github.gorbin.asne.core.SocialNetwork;
import com.google.common.base.Strings;
import com.valvaza.AppTestCase;
import com.valvaza.R;
import com.valvaza.model.Place;
import com.valvaza.model.persist.PendingPostEntry;
import com.valvaza.services.Data;
import com.valvaza.ui.activity.HeadlessMainActivity;
import com.valvaza.ui.activity.MainUI;
import com.valvaza.ui.activity.PlaceDetailsActivity;
import com.valvaza.ui.activity.PostActivity;
import com.valvaza.ui.view.AddImagesImageView;
import com.valvaza.ui.view.SocialShareView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostFragmentTest extends AppTestCase {

    /**
     * ME is left without its closing brace so callers can append more top-level keys, as
     * placePagePostHasThatPlaceWithoutSearch does with 'places'. Its access token is the one
     * openMain and that test sign in with.
     */
    public static final String ME = "{'user': [{'_id': 'me', 'first_name': 'Ann', 'last_name': 'Lee',"
            + " 'google_plus_id': 'g1', '_socialIdentity': {'google': {'access_token': 'google-token-g1'}}}]";
    /**
     * With the device at 42,23 and one degree of latitude about 111 km, Near Cafe is about 22 m
     * away, Far Bar about 89 m and Out about 1.1 km. The tests expect the first two in the picker,
     * nearest first, and Out left out.
     */
    public static final String PLACES = "[{'_id': 'far', 'name': 'Far Bar', 'lat': 42.0008, 'lng': 23.0},"
            + " {'_id': 'near', 'name': 'Near Cafe', 'lat': 42.0002, 'lng': 23.0},"
            + " {'_id': 'out', 'name': 'Out', 'lat': 42.01, 'lng': 23.0}]";

    /** The app as running on a device at 42,23 with the given place directory. */
    private MainUI openMain(String places) throws Exception {
        // Closing ME here makes a complete record holding only the user.
        seed(ME + "}");
        signIn("google-token-g1");
        setting("stubs.kinvey.places", places);
        locateAt(42.0, 23.0);
        MainUI main = follow(start(HeadlessMainActivity.class));
        idle();
        return main;
    }

    private PostActivity openPost(Intent intent) throws Exception {
        PostActivity post = start(PostActivity.class, intent);
        // Waits for either outcome: the picker gets an adapter once places are in, or the screen
        // finishes, as it does when no place is near.
        waitFor(() -> picker(post).getAdapter() != null || post.isFinishing());
        return post;
    }

    private PostActivity fab(String places) throws Exception {
        MainUI main = openMain(places);
        main.findViewById(R.id.fab).performClick();
        // The FAB click only records the started intent under Robolectric, so that intent is
        // replayed here to start PostActivity for real.
        return openPost(shadowOf(main).getNextStartedActivity());
    }

    private PostActivity share(Uri... images) throws Exception {
        openMain(PLACES);
        Intent intent = new Intent(app, PostActivity.class).setType("image/jpeg");
        // One image goes as a single EXTRA_STREAM on ACTION_SEND. Any other count, zero included,
        // goes as an ArrayList on ACTION_SEND_MULTIPLE; these are the two forms Android share
        // intents use.
        if (images.length == 1) {
            intent.setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, images[0]);
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE)
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(images)));
        }
        return openPost(intent);
    }

    /** A JPEG as a camera writes it: w x h pixels, EXIF orientation and make. */
    public static Uri jpeg(File file, int w, int h, int orientation) throws Exception {
        // A blank bitmap is first written as a JPEG at quality 80, because ExifInterface rewrites
        // tags in an existing JPEG. saveAttributes then writes the orientation and make back into
        // the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    private Uri jpeg(String name) throws Exception {
        // 40 by 30 pixels with orientation 1, the EXIF value for an upright image, written into
        // the app cache.
        return jpeg(new File(app.getCacheDir(), name), 40, 30, 1);
    }

    private List<String> cachedImages() {
        // File.list returns null when the imgs folder does not exist, and Arrays.asList then
        // throws. Callers therefore rely on the screen having created the folder.
        return Arrays.asList(new File(app.getCacheDir(), "imgs").list());
    }

    private static Spinner picker(Activity post) {
        return (Spinner) post.findViewById(R.id.select_place);
    }

    private static void type(Activity post, String text) {
        ((EditText) post.findViewById(R.id.post_text)).setText(text);
    }

    private void click(Activity post, int id) throws Exception {
        post.findViewById(id).performClick();
        idle();
    }

    private static boolean enabled(Activity post, int id) {
        return post.findViewById(id).isEnabled();
    }

    private static SocialNetwork network(Activity post, int id) {
        return ((SocialShareView) post.findViewById(id)).getSocialNetwork();
    }

    private boolean postServiceStarted() {
        // Matches by class-name suffix among every service intent the app started, so any started
        // PostService counts, whatever its extras.
        return shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent().getClassName().endsWith(".PostService"));
    }

    @Test
    public void fabPostsTextAtTheNearestPlace() throws Exception {
        PostActivity post = fab(PLACES);
        // Out lies beyond the range, so two places remain and the nearer one is selected.
        assertEquals(2, picker(post).getAdapter().getCount());
        assertEquals("Near Cafe", ((Place) picker(post).getSelectedItem()).getName());
        assertEquals("Far Bar", ((Place) picker(post).getAdapter().getItem(1)).getName());
        // Nothing was shared and no text typed yet, so the post button starts off.
        assertFalse(enabled(post, R.id.post_post_button));
        type(post, "Great coffee");
        assertTrue(enabled(post, R.id.post_post_button));
        click(post, R.id.post_post_button);
        List<PendingPostEntry> pending = Data.get(PendingPostEntry.class);
        assertEquals(1, pending.size());
        // Posting stores one PendingPostEntry whose payload holds the selected place's id and the
        // text. It then starts the upload service and closes the screen.
        assertEquals("near", pending.get(0).getPayload().get("placeId"));
        assertEquals("Great coffee", pending.get(0).getPayload().get("text"));
        assertTrue(postServiceStarted() && post.isFinishing());
    }

    @Test
    public void placePagePostHasThatPlaceWithoutSearch() throws Exception {
        // The place comes only from the seeded record, with no location or place-directory
        // setting, so the picker can show it only through the id in the intent.
        seed(ME + ", 'places': [{'_id': 'p1', 'name': 'Corner Cafe', 'lat': 42.0, 'lng': 23.0}]}");
        signIn("google-token-g1");
        PlaceDetailsActivity page = start(PlaceDetailsActivity.class,
                new Intent(app, PlaceDetailsActivity.class).putExtra("extra_id", "p1"));
        // The post button is clicked only after the page shows the place's name, that is, once its
        // details have loaded.
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("Corner Cafe"));
        page.findViewById(R.id.post).performClick();
        PostActivity post = follow(page);
        idle();
        assertFalse(post.isFinishing());
        // Exactly one entry, the page's own place, with no nearby search behind it.
        assertEquals(1, picker(post).getAdapter().getCount());
        assertEquals("Corner Cafe", ((Place) picker(post).getSelectedItem()).getName());
        type(post, "Nice");
        assertTrue(enabled(post, R.id.post_post_button));
    }

    @Test
    public void withNoImageAddedThePlaceholderIsNoCurrentImage() throws Exception {
        PostActivity post = fab(PLACES);
        // Without an added image, the placeholder view reports no current image.
        assertNull(((AddImagesImageView) post.findViewById(R.id.add_images_image_view)).getCurrentImage());
    }

    @Test
    public void noNearbyPlaceClosesTheScreen() throws Exception {
        // Out is the only place and about 1.1 km off, so nothing is near enough; the screen closes
        // with the failed_no_places toast.
        PostActivity post = fab("[{'_id': 'out', 'name': 'Out', 'lat': 42.01, 'lng': 23.0}]");
        assertTrue(post.isFinishing());
        assertEquals(app.getString(R.string.failed_no_places), lastToast());
    }

    @Test
    public void sharedImagesAreCopiedRemovedAndDroppedOnCancel() throws Exception {
        PostActivity post = share(jpeg("a.jpg"), jpeg("b.jpg"));
        List<String> copies = cachedImages();
        assertEquals(2, copies.size());
        // Each copy is named me.<digits>.jpg, starting with the _id from ME.
        assertTrue(copies.get(0).matches("me\\.\\d+\\.jpg") && copies.get(1).matches("me\\.\\d+\\.jpg"));
        // Images alone enable posting, with no text typed.
        assertTrue(enabled(post, R.id.post_post_button));
        // Removing one image deletes its copy, while the remaining image keeps the button enabled.
        click(post, R.id.remove_image_button);
        assertEquals(1, cachedImages().size());
        assertTrue(enabled(post, R.id.post_post_button));
        // Deleting the post finishes the screen and removes every remaining copy.
        click(post, R.id.delete_post_button);
        assertTrue(post.isFinishing());
        assertEquals(0, cachedImages().size());
    }

    @Test
    public void sharedFileThatIsNoImageIsNotCopied() throws Exception {
        // The file has a .jpg name but holds plain text. It is not copied, yet the screen stays
        // open.
        PostActivity post = share(Uri.fromFile(file("note.jpg", "not an image")));
        assertFalse(post.isFinishing());
        assertEquals(0, cachedImages().size());
    }

    /** The device's media scanner: the system asks it for the camera's output. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Ignores method and extras and answers with arg, read as a file path, turned into a file
         * Uri under EXTRA_STREAM. The other operations return null or 0.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    @Test
    public void cameraAndGalleryResultsAddImages() throws Exception {
        // Registers Media under MediaStore's authority, so calls the app makes to that provider
        // reach it.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        PostActivity post = share(jpeg("a.jpg"));
        click(post, R.id.remove_image_button);
        // With the only image removed and no text, the button is off, so the later re-enable comes
        // from the camera and gallery images alone.
        assertFalse(enabled(post, R.id.post_post_button));

        click(post, R.id.add_from_camera_button);
        IntentForResult camera = shadowOf(post).getNextStartedActivityForResult();
        // The camera request is a chooser whose EXTRA_INTENT carries the capture intent. Its
        // EXTRA_OUTPUT is the Uri the photo should be written to.
        Uri output = ((Intent) camera.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A cancelled capture adds no copy.
        shadowOf(post).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, cachedImages().size());
        click(post, R.id.add_from_camera_button);
        camera = shadowOf(post).getNextStartedActivityForResult();
        // Before the second RESULT_OK, the test writes a real JPEG at the requested output path,
        // as the camera would.
        jpeg(new File(output.getPath()), 40, 30, 1);
        shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, cachedImages().size());

        click(post, R.id.add_from_picker_button);
        IntentForResult gallery = shadowOf(post).getNextStartedActivityForResult();
        assertEquals("image/*", ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The gallery answers with the picked image's Uri as the result data, which yields a
        // second copy.
        shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(jpeg("g.jpg")));
        assertEquals(2, cachedImages().size());
        assertTrue(enabled(post, R.id.post_post_button));
    }

    @Test
    public void checkedNetworksAreLoggedInAndSharedBeforeTheUpload() throws Exception {
        PostActivity post = fab(PLACES);
        type(post, "Hi there");
        // Each click on an unchecked share view logs its network in and checks it.
        int[] ids = {R.id.share_gplus, R.id.share_facebook, R.id.share_twitter, R.id.share_linkedin};
        for (int id : ids) {
            click(post, id);
        }
        for (int id : ids) {
            assertTrue(network(post, id).isConnected() && ((SocialShareView) post.findViewById(id)).isChecked());
        }
        // Clicked without idle: right after the click the screen is still open and no upload has
        // started. Both happen only after idle, once the shares have been made.
        post.findViewById(R.id.post_post_button).performClick();
        assertFalse(post.isFinishing());
        assertFalse(postServiceStarted());
        idle();
        assertTrue(post.isFinishing() && postServiceStarted());
        // Twitter and Google+ get the text and one identical link built from the URL-encoded place
        // name (its space as %20) and the place id. LinkedIn gets the place name as name, and
        // Facebook the text.
        Bundle tweet = network(post, R.id.share_twitter).posts.get(0);
        assertEquals("Hi there", tweet.getString("message"));
        assertEquals("http://share.example/?name=Near%20Cafe&place=near", tweet.getString("link"));
        assertEquals("Near Cafe", network(post, R.id.share_linkedin).posts.get(0).getString("name"));
        assertEquals("Hi there", network(post, R.id.share_facebook).posts.get(0).getString("message"));
        assertEquals(tweet.getString("link"), network(post, R.id.share_gplus).posts.get(0).getString("link"));
    }

    @Test
    public void shareTogglesFollowTextImagesAndTwitterLimit() throws Exception {
        PostActivity post = share(jpeg("a.jpg"));
        type(post, Strings.repeat("x", 95));
        // With one image attached, Google+ and LinkedIn are off, and 95 characters still allow
        // Twitter.
        assertEquals(Arrays.asList(false, true, true, false), Arrays.asList(enabled(post, R.id.share_gplus),
                enabled(post, R.id.share_facebook), enabled(post, R.id.share_twitter), enabled(post, R.id.share_linkedin)));
        // One more character, 96, turns Twitter off while the image is attached.
        type(post, Strings.repeat("x", 96));
        assertFalse(enabled(post, R.id.share_twitter));
        click(post, R.id.remove_image_button);
        // Removing the image turns Google+ and LinkedIn back on and raises the Twitter limit to
        // 118 characters, 23 more than with an image.
        assertTrue(enabled(post, R.id.share_gplus) && enabled(post, R.id.share_linkedin) && enabled(post, R.id.share_twitter));
        type(post, Strings.repeat("x", 118));
        assertTrue(enabled(post, R.id.share_twitter));
        click(post, R.id.share_twitter);
        click(post, R.id.share_linkedin);
        // Going past the limit after Twitter was checked disables it, and posting then shares to
        // LinkedIn only.
        type(post, Strings.repeat("x", 119));
        assertFalse(enabled(post, R.id.share_twitter));
        click(post, R.id.post_post_button);
        assertTrue(post.isFinishing());
        assertTrue(network(post, R.id.share_twitter).posts.isEmpty());
        assertEquals(1, network(post, R.id.share_linkedin).posts.size());
        // With no text and no image, Facebook and Twitter are both off.
        type(post, "");
        assertFalse(enabled(post, R.id.share_facebook) || enabled(post, R.id.share_twitter));
    }
}
