/*
 * Handles connectivity broadcasts. When the network reported by the broadcast is connected and
 * pending posts exist, it starts PostService to upload them. Once no pending posts remain, it
 * disables itself so further network changes stop reaching it. PostService and BootReceiver enable
 * it again while posts are left over.
 */
package com.valvaza.app.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.net.ConnectivityManagerCompat;

import com.valvaza.app.service.PostService;
import com.valvaza.model.persist.PendingPostEntry;
import com.valvaza.services.Data;

public class ConnectionChangeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = ConnectionChangeBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so neither the upload nor the self-disable happens for it.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(
                    connectivityManager,
                    intent);
            
            int cnt = Data.getCount(PendingPostEntry.class);
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && cnt > 0) {
                context.startService(new Intent(context, PostService.class));
            }
            
            // Disabling depends only on the count, not on connectivity, so with no network and
            // posts still pending the receiver stays enabled for the next change.
            if (cnt == 0) {
            	PackageManager pm = context.getPackageManager();
            	ComponentName cn = new ComponentName(context, ConnectionChangeBroadcastReceiver.class);
            	pm.setComponentEnabledSetting(cn,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }
    }
}
