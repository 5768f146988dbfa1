/*
 * Exercises the image viewer in the three layouts chosen by how many uris the intent carries: one
 * image full screen, several as a grid, and none as an empty layout. The images are real PNG files
 * written to the cache directory, and the class runs under Robolectric's native graphics mode.
 * Tapping a grid cell starts a second viewer in pager mode at the tapped index. The photo patches
 * on a user page start the viewer either at one photo or as the full grid.
 */
package com.valvaza.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.valvaza.AppTestCase;
import com.valvaza.R;
import com.valvaza.ui.activity.ImageViewerActivity.ImageViewerActivityBundleBuilder;
import com.zennerix.patchworklayout.PatchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerActivityTest extends AppTestCase {

    private List<String> images(int count) throws Exception {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(app.getCacheDir(), "image" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            urls.add("file://" + file.getPath());
        }
        return urls;
    }

    private ImageViewerActivity view(String... urls) throws Exception {
        // The builder puts the uris into the intent; idling afterwards runs pending main-thread
        // work before any view is looked up.
        ImageViewerActivity viewer = start(ImageViewerActivity.class, ImageViewerActivityBundleBuilder.newBuilder().setUris(urls).buildIntent(app));
        idle();
        return viewer;
    }

    /**
     * A null drawable or an AnimationDrawable counts as not yet loaded; any other drawable means
     * the image has arrived.
     */
    private static boolean loaded(ImageView image) {
        return image.getDrawable() != null && !(image.getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void oneImageIsFullScreenAndZoomsOnceLoadedAndClosingFadesOut() throws Exception {
        ImageViewerActivity viewer = view(images(1).get(0));
        ImageView image = (ImageView) viewer.findViewById(R.id.anim_image_view);
        waitFor(() -> loaded(image));
        // MATRIX is the zoomable scale type expected once the image has loaded, while the missing
        // file below stays at FIT_CENTER.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        viewer.finish();
        // The fade-out checked here is the pending exit transition that finish recorded.
        assertEquals(R.anim.fade_out, shadowOf(viewer).getPendingTransitionExitAnimationResourceId());

        // A path that does not exist never loads, so this view must stay unzoomed.
        ImageView missing = (ImageView) view("file:///nowhere/none.png").findViewById(R.id.anim_image_view);
        assertFalse(loaded(missing));
        assertEquals(ImageView.ScaleType.FIT_CENTER, missing.getScaleType());
    }

    @Test
    public void aTappedGridCellOpensThePagerThereWhichKeepsItsPageOnRecreation() throws Exception {
        List<String> urls = images(3);
        ImageViewerActivity grid = view(urls.toArray(new String[0]));
        GridView cells = (GridView) grid.findViewById(R.id.multipleImages);
        waitFor(() -> cells.getChildCount() == 3 && loaded((ImageView) cells.getChildAt(2)));
        // Position 2 is the third cell, and the pager opened from it should start on that page.
        cells.performItemClick(cells.getChildAt(2), 2, 2);

        // The grid only records the intent it started, so the test builds the pager activity from
        // that intent by hand.
        ActivityController<ImageViewerActivity> pager = Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup();
        ViewPager pages = (ViewPager) pager.get().findViewById(R.id.imagePager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(2, pages.getCurrentItem());
        pages.setCurrentItem(1);
        idle();
        // recreate goes through saved state, so page 1, chosen after starting at 2, must come back
        // instead of the index in the intent.
        pager.recreate();
        assertEquals(1, ((ViewPager) pager.get().findViewById(R.id.imagePager)).getCurrentItem());
    }

    @Test
    public void noImageShowsTheEmptyLayout() throws Exception {
        ImageViewerActivity viewer = view();
        ViewGroup content = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // With no uris the content root is there but has no children.
        assertEquals(0, content.getChildCount());
        assertNull(viewer.findViewById(R.id.imagePager));
    }

    @Test
    public void aFeedPhotoOpensThePagerAtItAndTheMorePatchOpensTheGrid() throws Exception {
        // Seven images on one post. The feed is expected to show five patches, the last of them
        // with an ellipsis that stands for the remaining images.
        List<String> urls = images(7);
        seed("{'user': [{'_id': 'me', 'first_name': 'Ann', 'last_name': 'Lee', 'google_plus_id': 'g1',"
                + " '_socialIdentity': {'google': {'access_token': 'google-token-g1'}}}],"
                + " 'places': [{'_id': 'pl1', 'name': 'Cafe Uno', 'lat': 42.69, 'lng': 23.32}],"
                + " 'posts': [{'_id': 'p1', 'author': 'me', 'placeId': 'pl1', 'text': 'pics', 'images': ['"
                + String.join("','", urls) + "']}]}");
        signIn("google-token-g1");
        UserPageActivity page = start(UserPageActivity.class, new Intent(app, UserPageActivity.class).putExtra("extra_key_user_id", "me"));
        List<PatchView> patches = new ArrayList<>();
        waitFor(() -> patches(page.findViewById(R.id.user_feed), patches).size() == 5);
        // Patch 1 is the second photo, so the pager should open at index 1.
        patches.get(1).performClick();
        ImageViewerActivity viewer = follow(page);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.imagePager)).getCurrentItem());
        idle();
        assertTrue(patches.get(4).isEllipsisEnabled());
        patches.get(4).performClick();
        // The ellipsis patch opens the grid, which lists all seven images, not just the five
        // shown.
        GridView grid = (GridView) ((ImageViewerActivity) follow(page)).findViewById(R.id.multipleImages);
        assertEquals(7, grid.getAdapter().getCount());
    }

    /**
     * Depth-first walk that appends every PatchView under view to found, in child order, and
     * returns that same list; it does not look inside a PatchView.
     */
    private static List<PatchView> patches(View view, List<PatchView> found) {
        if (view instanceof PatchView) {
            found.add((PatchView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                patches(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
