package com.valvaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kinvey.android.callback.KinveyUserCallback;
import com.kinvey.java.User;
import com.valvaza.app.Kinvey;
import com.valvaza.app.ValvaZaApp;
import com.valvaza.services.PlaceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: each test starts the app as a fresh process (Robolectric keeps the app's
 * static state between tests), with input files given to the stand-ins through their settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public abstract class AppTestCase {

    /** Static state the app keeps for the life of its process. */
    private static final String[][] PROCESS_STATE = {
            {"com.valvaza.services.Data", "sHelper"},
            {"com.valvaza.services.DataObserver", "sCallback"},
            {"com.valvaza.services.KinveyRequestFactory", "sAppDataCache"},
            {"com.valvaza.ui.activity.BaseActivity", "sLastKnownLocation"},
            {"com.valvaza.utils.LocationUtils", "sLastKnownLocation"},
            {"com.valvaza.app.service.UpdaterService", "sRunning"},
            {"com.facebook.Session", "sActiveSession"},
            {"de.greenrobot.event.EventBus", "defaultInstance"},
    };
    private static final String[] SETTINGS = {
            "stubs.kinvey.seed", "stubs.kinvey.places", "stubs.google.person", "stubs.facebook.person"};

    protected ValvaZaApp app;

    @Before
    public void startProcess() throws Exception {
        app = (ValvaZaApp) RuntimeEnvironment.getApplication();
        restartApp();
    }

    /** Butterknife drops clicks until a posted runnable allows them again; a new process allows them. */
    @Before
    public void allowClicks() throws Exception {
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    @After
    public void clearSettings() {
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
    }

    /** Starts the app process anew on the same device storage. */
    protected void restartApp() throws Exception {
        for (String[] state : PROCESS_STATE) {
            Field field = Class.forName(state[0]).getDeclaredField(state[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        Field places = PlaceManager.class.getDeclaredField("placeCache");
        places.setAccessible(true);
        ((Map<?, ?>) places.get(null)).clear();
        app.onCreate();
    }

    protected File file(String name, String content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Fills a new backend with collections (JSON, single quotes allowed). */
    protected void seed(String collections) throws Exception {
        System.setProperty("stubs.kinvey.seed", file("seed.json", collections).getPath());
        File store = new File(app.getFilesDir(), "kinvey");
        for (File stored : store.listFiles()) {
            stored.delete();
        }
        store.delete();
        restartApp();
    }

    protected void setting(String name, String json) throws Exception {
        System.setProperty(name, file(name + ".json", json).getPath());
    }

    /** Makes the backend fail to read or write the collection. */
    protected void backendFails(String collection) {
        File file = new File(app.getFilesDir(), "kinvey/" + collection + ".json");
        file.delete();
        file.mkdirs();
    }

    /** The device's last known location. */
    protected void locateAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Signs in to the backend as the user whose Google token is given, as a past run of the app did. */
    protected void signIn(String googleToken) throws Exception {
        final boolean[] done = {false};
        Kinvey.client().user().loginGoogle(googleToken, new KinveyUserCallback() {
            @Override
            public void onSuccess(User user) {
                done[0] = true;
            }

            @Override
            public void onFailure(Throwable error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> done[0]);
        restartApp();
    }

    /** Runs the main looper and lets background work finish until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    protected String nextStartedClass(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
