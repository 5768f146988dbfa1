/*
 * Turns on ConnectionChangeBroadcastReceiver whenever a broadcast arrives while pending posts are
 * stored, so their upload can resume on a later connectivity change. With no pending posts it
 * changes nothing.
 */
package com.valvaza.app.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.valvaza.model.persist.PendingPostEntry;
import com.valvaza.services.Data;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// First Enable connection change receiver if needed.
		PreferenceManager.getDefaultSharedPreferences(context);
		int cnt = Data.getCount(PendingPostEntry.class);
		
		// DONT_KILL_APP keeps the running process alive while the component state changes.
		if (cnt > 0) {
			PackageManager pm = context.getPackageManager();
			ComponentName cn = new ComponentName(context, ConnectionChangeBroadcastReceiver.class);
			pm.setComponentEnabledSetting(cn,
	                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
	                PackageManager.DONT_KILL_APP);
		}
		
	}
}
