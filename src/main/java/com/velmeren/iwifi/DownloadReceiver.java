/*
 * Installs a downloaded APK once a broadcast reports the download finished. The "readsize" and
 * "length" extras, which default to 0, must both be non-zero and equal. The file at "apkpath" is
 * then opened with the package-archive MIME type and the download notification is cancelled;
 * otherwise a toast reports that the download is incomplete.
 */
package com.velmeren.iwifi;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * 下载apk完毕后安装
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long readsize = intent.getLongExtra("readsize", 0);
		long length = intent.getLongExtra("length", 0);
		if (readsize != 0 && length != 0 && (readsize == length)) {
			String apkpath = intent.getStringExtra("apkpath");
			Intent installintent = new Intent(Intent.ACTION_VIEW); 
		    // NEW_TASK is required because a BroadcastReceiver's context is not an activity.
		    installintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		    installintent.setDataAndType(Uri.fromFile(new File(apkpath)), "application/vnd.android.package-archive");
		    context.startActivity(installintent);
		    //取消通知
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.app_download_notify_id);
		} else {
			Toast.makeText(context, R.string.notify_download_nocomplete, Toast.LENGTH_LONG).show();
		}
	}
}
