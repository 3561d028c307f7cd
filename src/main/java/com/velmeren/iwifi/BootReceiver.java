/*
 * Starts PushService when it receives the boot-completed broadcast and ignores any other action.
 */
package com.velmeren.iwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("BootReceiver", "BootReceiver");
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Log.e("startService", "startService");
			Intent sevice = new Intent(context, PushService.class);
			context.startService(sevice);
		}

	}

}
