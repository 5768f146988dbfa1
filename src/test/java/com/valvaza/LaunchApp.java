/*
 * Starts the package's launcher activity the way a home screen would, and follows it one step if
 * it hands over to another activity. It then prints each visible text or content description of
 * the final window and draws the window into a PNG file. The main looper is idled after each
 * activity setup, so posted work has run before the views are read. The bitmap takes the decor
 * view's laid-out size, which comes from the 360x640dp portrait xhdpi qualifiers in the
 * configuration.
 */
package com.valvaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would (Robolectric is the host), prints the texts of the screen it
 * ends on and writes target/screenshots/launcher.png. Run with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The manifest must declare a launcher activity. Its class name is then loaded
        // reflectively so it can be built with its own launch intent.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives create, start, resume and visible, so the window is attached and measured
        // before anything is read from it.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs tasks the activity posted while starting, such as a deferred startActivity, so a
        // hand-off is recorded before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The launcher activity may hand over to another screen: follow the started activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only the first started activity is followed; a further hand-off from the second screen
        // is not chased.
        if (next != null) {
            System.out.println("== " + cls.getSimpleName() + " started " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(nextCls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("== showing " + activity.getClass().getName() + " (title: " + activity.getTitle() + ")");
        printTexts(decor);
        // The size comes from layout, so it is only non-zero because setup made the window
        // visible. At xhdpi (2x), 360dp is 720 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are produced only because the class runs in NATIVE graphics mode.
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/launcher.png");
        // The path is relative to the working directory. mkdirs creates target/screenshots when it
        // is missing.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== screenshot " + out.getAbsolutePath());
    }

    /**
     * Depth-first and pre-order. A view that is not shown is skipped with its whole subtree. Each
     * view prints at most one line: its text if it is a TextView with non-empty text, otherwise
     * its content description if it has one.
     */
    private static void printTexts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText() + "   [" + v.getClass().getSimpleName() + "]");
        } else if (v.getContentDescription() != null) {
            System.out.println("desc: " + v.getContentDescription() + "   [" + v.getClass().getSimpleName() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
