/*
 * Checks how the connectivity receiver component is enabled and disabled around pending posts.
 * pendingPost stores a PendingPostEntry holding a cached photo. runPostService takes the next
 * started service intent, checks that it targets PostService, and runs it until the service stops
 * itself. networkChange sets the Wi-Fi state and broadcasts CONNECTIVITY_ACTION. The retry test
 * makes the first upload fail, then expects a reconnect to start PostService, deliver the post,
 * and disable the receiver on the following connection. The boot test expects BOOT_COMPLETED to
 * enable the receiver only while a pending entry exists.
 */
package com.valvaza.app.receiver;

import static android.net.NetworkInfo.DetailedState.CONNECTED;
import static android.net.NetworkInfo.DetailedState.DISCONNECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.io.Files;
import com.valvaza.AppTestCase;
import com.valvaza.app.Kinvey;
import com.valvaza.app.service.PostService;
import com.valvaza.model.Post;
import com.valvaza.model.persist.PendingPostEntry;
import com.valvaza.services.Data;
import com.valvaza.ui.fragment.PostFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;

public class ConnectionChangeBroadcastReceiverTest extends AppTestCase {

    /**
     * Returns DEFAULT until the app sets the receiver's state explicitly, which lets the boot test
     * tell "never touched" apart from enabled.
     */
    private int receiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ConnectionChangeBroadcastReceiver.class));
    }

    /** A post with a photo left pending by an earlier run of the app. */
    private File pendingPost() throws Exception {
        seed(PostFragmentTest.ME + "}");
        signIn("google-token-g1");
        File photo = new File(app.getCacheDir(), "imgs/me.1.jpg");
        photo.getParentFile().mkdirs();
        // The bytes are not a valid image; later only the file's identity in the pending entry is
        // compared.
        Files.write(new byte[] {1, 2, 3}, photo);
        PendingPostEntry entry = new PendingPostEntry();
        entry.setPayload(new Post());
        ArrayList<File> files = new ArrayList<>();
        files.add(photo);
        entry.setOtherData(files);
        // The entry is persisted before any service runs, just as if an earlier run had left it
        // behind.
        Data.put(entry);
        return photo;
    }

    private void runPostService() throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PostService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1. The work finishes asynchronously, so the helper waits for
        // stopSelf instead of returning right after startCommand.
        PostService service = Robolectric.buildIntentService(PostService.class, started).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private void networkChange(boolean connected) throws Exception {
        // Arguments are detailed state, type, subtype, available, connected. Only the connected
        // flag and the state differ between the two cases.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? CONNECTED : DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // The manager is updated as well as the extra, so the receiver sees the same state
        // whichever source it reads.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        idle();
    }

    @Test
    public void failedUploadIsRetriedOnTheNextConnection() throws Exception {
        File photo = pendingPost();
        File blobs = new File(app.getFilesDir(), "kinvey/blobs");
        // An empty file sits where files/kinvey/blobs would go, and the first upload is expected
        // to fail with it there. Deleting it later lets the retry succeed.
        Files.write(new byte[0], blobs);
        app.startService(new Intent(app, PostService.class));
        runPostService();
        // After the failure the entry is kept, still pointing at the same photo, and the receiver
        // is enabled to wait for a connection.
        assertEquals(photo, Data.get(PendingPostEntry.class).get(0).getFilesToUpload().get(0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());

        blobs.delete();
        networkChange(false);
        // A disconnect must not start the service.
        assertNull(shadowOf(app).getNextStartedService());
        networkChange(true);
        runPostService();
        assertEquals(0, Data.getCount(PendingPostEntry.class));
        assertEquals(1, Kinvey.client().appData("posts", Post.class).getBlocking(Kinvey.client().query()).execute().length);
        // The receiver is still enabled right after the successful retry; it is only disabled by
        // the next connection, which finds nothing pending.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        networkChange(true);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
    }

    @Test
    public void bootEnablesTheReceiverOnlyWithPendingPosts() throws Exception {
        seed(PostFragmentTest.ME + "}");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // With no pending entry, boot leaves the setting at DEFAULT rather than writing DISABLED.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, receiverState());
        pendingPost();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
    }
}
