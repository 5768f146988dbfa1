/*
 * Posts a shared photo from start to finish and checks what reaches the backend. After sign-in, a
 * places stub and a location, the test shares a 3300x1000 JPEG tagged ROTATE_90 with PostActivity,
 * types a text and presses post. It then finds the PostService start among the started services
 * and runs it to completion. Finally it checks the stored post's fields, the uploaded image's size
 * and EXIF data, an empty pending queue and an empty imgs cache directory.
 */
package com.valvaza.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.EditText;

import com.google.api.client.json.GenericJson;
import com.valvaza.AppTestCase;
import com.valvaza.R;
import com.valvaza.app.Kinvey;
import com.valvaza.model.persist.PendingPostEntry;
import com.valvaza.services.Data;
import com.valvaza.ui.activity.HeadlessMainActivity;
import com.valvaza.ui.activity.PostActivity;
import com.valvaza.ui.fragment.PostFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostServiceTest extends AppTestCase {

    @Test
    public void postedPhotoIsUploadedScaledAndTheCacheCleaned() throws Exception {
        seed(PostFragmentTest.ME + "}");
        signIn("google-token-g1");
        setting("stubs.kinvey.places", PostFragmentTest.PLACES);
        locateAt(42.0, 23.0);
        // The start-up screen and whatever it hands over to run first; idling lets their queued
        // work finish before the share arrives.
        follow(start(HeadlessMainActivity.class));
        idle();
        // With the 90° tag the upright image is 1000 wide by 3300 high, which the size checks
        // below rely on.
        Uri photo = PostFragmentTest.jpeg(new File(app.getCacheDir(), "photo.jpg"), 3300, 1000, ExifInterface.ORIENTATION_ROTATE_90);
        PostActivity post = start(PostActivity.class, new Intent(Intent.ACTION_SEND).setClass(app, PostActivity.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo));
        // The post button becomes enabled asynchronously, so the test waits before typing and
        // clicking.
        waitFor(() -> post.findViewById(R.id.post_post_button).isEnabled());
        ((EditText) post.findViewById(R.id.post_text)).setText("View");
        post.findViewById(R.id.post_post_button).performClick();

        Intent started;
        // Other services may be started first, so they are skipped. If PostService was never
        // started, getNextStartedService returns null and the test fails there.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(PostService.class.getName()));
        PostService service = Robolectric.buildIntentService(PostService.class, started).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        GenericJson[] posts = Kinvey.client().appData("posts", GenericJson.class).getBlocking(Kinvey.client().query()).execute();
        assertEquals(1, posts.length);
        assertEquals("View", posts[0].get("text"));
        assertEquals("near", posts[0].get("placeId"));
        assertEquals("me", posts[0].get("author"));
        assertEquals(1, ((List<?>) posts[0].get("imageIds")).size());
        String path = Uri.parse((String) ((List<?>) posts[0].get("images")).get(0)).getPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // The upright 1000x3300 image scaled to a 1600-pixel long side gives 1000 × 1600 / 3300 ≈
        // 484.8, rounded to 485.
        assertEquals(485, bounds.outWidth);
        assertEquals(1600, bounds.outHeight);
        ExifInterface exif = new ExifInterface(path);
        // Orientation "1" means the rotation was applied to the pixels. The make tag shows the
        // other EXIF fields were carried over from the source file.
        assertEquals("1", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertEquals("TestCam", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(0, Data.getCount(PendingPostEntry.class));
        // list() would return null if imgs did not exist, so this also requires the directory to
        // remain, just emptied.
        assertEquals(0, new File(app.getCacheDir(), "imgs").list().length);
    }
}
