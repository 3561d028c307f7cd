/*
 * Builds one row of an app-recommendation list and runs its download button through the states not
 * started, downloading, downloaded and installed. setAppRecommendInfo must run before any click,
 * because it sets mAppRecommendInfo and apkPath, which the click handlers, the notifications and
 * the install step all read. A click starts a LoadAsyncTask, and the callbacks of its listener
 * post status-bar notifications and advance appStatus. When the download finishes, the server is
 * told about it and the package installer opens. A static record id in Configuration is shared by
 * all rows, so only one download runs at a time.
 */
package com.velmeren.iwifi.view;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.DownloadReceiver;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.ShareActivity;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.AppRecommendInfo;
import com.velmeren.iwifi.data.ResponseDownloadInfo;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.handler.LoadAsyncTask;
import com.velmeren.iwifi.handler.LoadListener;
import com.velmeren.iwifi.handler.SDCardDataHandler;
import com.velmeren.iwifi.util.FileUtil;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.ImageUtil;
import com.velmeren.iwifi.util.InstallUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.Executors;

public class AppRecommendItem {
	/**
	 * Values for appStatus; the download button's click handler chooses its action from the
	 * current one.
	 */
	private static final int APP_NOT_START_DOWNLOAD = 1;
	private static final int APP_DOWNLOADING = 3;
	private static final int APP_DOWNLOAD_FINISH = 4;
	private static final int APP_DOWNLOAD_FAIL = 5;
	private static final int APP_INSTALL_FINISH = 6;
	private AppRecommendInfo mAppRecommendInfo;
	/**
	 * Every row uses this resource id as its notification id, so all rows post, update and cancel
	 * the same single notification slot.
	 */
	private int NOTIFICATION_ID = R.string.app_download_notify_id;
	private int appStatus = APP_NOT_START_DOWNLOAD; // 1：未开始下载 3：下载中 4：下载完成 6：已安装
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * Item时View对象
	 */
	private View view;
	/**
	 * App图标
	 */
	private ImageView appIv;
	/**
	 * App 名称
	 */
	private TextView appNameTv;
	/**
	 * App 说明
	 */
	private TextView appDescTv;
	/**
	 * App 爰豆数量
	 */
	private TextView aidouNumTv;
	/**
	 * Filled by setAppRecommendInfo: the storage path plus "/iwifi", and that directory plus the
	 * MD5-based file name of the download URL; installAPK and the notification broadcast read
	 * apkPath.
	 */
	private String apkDir;
	private String apkPath;
	/**
	 * 分享按钮
	 */
	private Button shareBtn;
	/**
	 * 下载按钮
	 */
	private Button downloadBtn;
	private NotificationManager mNM;
	/**
	 * Assigned only when a download starts, and read by the stop branch of the click handler.
	 */
	private LoadAsyncTask downAsyncTask;

	public AppRecommendItem(Context context) {
		mNM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = context;
		// Inflated with no parent, so the caller must attach the returned view itself.
		view = LayoutInflater.from(context).inflate(
				R.layout.app_recommend_item_view, null);
		appIv = (ImageView) view.findViewById(R.id.app_icon_iv);
		appNameTv = (TextView) view.findViewById(R.id.app_name_tv);
		appDescTv = (TextView) view.findViewById(R.id.app_desc_tv);
		aidouNumTv = (TextView) view.findViewById(R.id.aidou_num_tv);
		shareBtn = (Button) view.findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareActivity.class);
				intent.putExtra("appinfo", mAppRecommendInfo);
				mContext.startActivity(intent);
			}
		});
		downloadBtn = (Button) view.findViewById(R.id.download_btn);
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A negative downloadingRecid means no download is running. For example, if row
				// recid 7 is downloading and row recid 9 is clicked, 7 >= 0 and 7 != 9, so the
				// click only shows a toast.
				if(Configuration.downloadingRecid>=0 &&  Configuration.downloadingRecid != mAppRecommendInfo.getRecid()){
					Toast.makeText(mContext, mContext.getString(R.string.stop_other_download), Toast.LENGTH_LONG).show();
					return;
				}
				
				// The record id is claimed here, but appStatus becomes APP_DOWNLOADING only when
				// the listener's begin callback fires.
				if (appStatus == APP_NOT_START_DOWNLOAD) {
					downloadAndInstallAPK();
					Configuration.downloadingRecid= mAppRecommendInfo.getRecid();
				}
				else if (appStatus == APP_DOWNLOADING) {
					// Stopping flags the task, removes the notification, releases the shared
					// record id and resets the button, so the next click starts a fresh download.
					downAsyncTask.setStop(true);
					mNM.cancel(NOTIFICATION_ID);
					Configuration.downloadingRecid= -1;
					downloadBtn.setText(R.string.download);
					appStatus = APP_NOT_START_DOWNLOAD;
				} else if (appStatus == APP_DOWNLOAD_FINISH) {
					installAPK();
				} else if (appStatus == APP_INSTALL_FINISH) {
					InstallUtil.openApp(mContext, mAppRecommendInfo.getPackname());
				} else {
					Toast.makeText(mContext, "不可点击", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 返回View对象
	 */
	public View getView() {
		return view;
	}

	/**
	 * Rebinds the row to a record: it decodes the icon bytes, rounds the corners with radius 15,
	 * fills the texts and computes apkPath.
	 */
	public void setAppRecommendInfo(AppRecommendInfo appRecommendInfo) {
		mAppRecommendInfo = appRecommendInfo;
		if (mAppRecommendInfo.getAppRecommendIcon() != null) {
			byte[] icon = mAppRecommendInfo.getAppRecommendIcon();
			Bitmap bm = BitmapFactory.decodeByteArray(icon, 0, icon.length);
			appIv.setImageBitmap(ImageUtil.toRoundCorner(bm, 15));
		} else {
			appIv.setImageBitmap(null);
		}
		appNameTv.setText(appRecommendInfo.getRecname());
		appDescTv.setText(appRecommendInfo.getDes());
		// The reward text is the add string, then the aidou count, then the label string.
		aidouNumTv.setText(mContext.getString(R.string.add) + appRecommendInfo.getAidou()
				+ mContext.getString(R.string.aidou_lebal));
		downloadBtn.setTag(appRecommendInfo);
		String url = mAppRecommendInfo.getRecurl();
		apkDir = FileUtil.getStoragePath(mContext) + File.separator + "iwifi";
		String filename = FileUtil.getMd5Filename(url);
		Log.e("url", url);
		apkPath = apkDir + File.separator + filename;
		Log.e("apkPath", apkPath);
		// The first state is chosen in order: an installed package shows launch, otherwise an
		// already downloaded file shows install, otherwise the button shows download and the
		// reward text becomes visible.
		if (InstallUtil.isInstalled(mContext, appRecommendInfo.getPackname())) {
			downloadBtn.setText(R.string.launch);
			aidouNumTv.setVisibility(View.GONE);
			appStatus = APP_INSTALL_FINISH;
		} else {
			if (FileUtil.isExistedByUrl(mContext, appRecommendInfo.getRecurl())) {
				appStatus = APP_DOWNLOAD_FINISH;
				aidouNumTv.setVisibility(View.GONE);
				downloadBtn.setText(R.string.install);
			} else {
				downloadBtn.setText(R.string.download);
				aidouNumTv.setVisibility(View.VISIBLE);
				appStatus = APP_NOT_START_DOWNLOAD;
			}
		}
	}

	/**
	 * Each call creates a new task and a new cached thread pool. It also publishes the task in
	 * Configuration.curDownAsyncTask. SDCardDataHandler receives the MD5 file name for the URL,
	 * and an exception from starting the task is only printed.
	 */
	private void downloadAndInstallAPK() {
		String url = mAppRecommendInfo.getRecurl();
		String filename = FileUtil.getMd5Filename(url);
		downAsyncTask = new LoadAsyncTask();
		Configuration.curDownAsyncTask = downAsyncTask;
		downAsyncTask.reset(mContext, listener, new SDCardDataHandler(mContext,
				filename), url);
		try {
			downAsyncTask.executeOnExecutor(Executors.newCachedThreadPool());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns task progress into notifications and button states, and clears downloadingRecid on
	 * finish or failure.
	 */
	private final LoadListener listener = new LoadListener() {
		@Override
		public void load(Object obj, long current_count, long total_count) {
			sendNotification(R.drawable.download_loading, current_count,
					total_count);
		}

		@Override
		public void finish(Object object) {
			// The finish icon with counts 1 and 1 makes sendNotification cancel the notification,
			// report the download to the server and open the installer.
			sendNotification(R.drawable.download_finish, 1, 1);
			appStatus = APP_DOWNLOAD_FINISH;
			downloadBtn.setText(mContext.getString(R.string.install));
			aidouNumTv.setVisibility(View.GONE);
			Configuration.downloadingRecid= -1;
		}

		@Override
		public void begin(Object object) {
			// The begin icon with counts 0 and 0 shows the ticker notification, and from now on a
			// click stops the download.
			sendNotification(R.drawable.download_begin, 0, 0);
			appStatus = APP_DOWNLOADING;
			downloadBtn.setText(mContext.getString(R.string.downloading));
		}

		@Override
		public void failed(Object object) {
			mNM.cancel(NOTIFICATION_ID);
			appStatus = APP_NOT_START_DOWNLOAD;
			downloadBtn.setText(mContext.getString(R.string.download));
			Configuration.downloadingRecid= -1;
			// Deletes the partial file for this URL, so a later check does not mistake it for a
			// finished download.
			FileUtil.deleteByUrl(mContext, mAppRecommendInfo.getRecurl());
		}
	};

	/**
	 * Reports a finished download of this record to the server and refreshes the user info on
	 * success. mContext is cast to Activity here, so the row must have been built with an
	 * Activity.
	 */
	public void download() {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			PromptUtil.startPromptActivity(((Activity) mContext),
					mContext.getString(R.string.application_recommend_label));
		} else {
			new AsyncTask<Object, Integer, ResponseDownloadInfo>() {

				@Override
				protected ResponseDownloadInfo doInBackground(Object... params) {
					ResponseDownloadInfo responseInfo = null;
					HttpUtil httpUtil = new HttpUtil();
					String url = UserUtil.getApiUrl(mContext);
					if (url != null && url.length() >= 1) {
						if (url.substring(url.length() - 1, url.length())
								.equals("/")) {
							url = url + "app/sys/download.api";
						} else {
							url = url + "/app/sys/download.api";
						}
						UserInfo userInfo = UserUtil.getUserInfo(mContext);
						// With no stored user, or with a non-200 HTTP status or an unparsable
						// body, the result stays null and onPostExecute shows the load-error
						// toast.
						if (userInfo != null) {
							url = url + "?uid=" + userInfo.getId() + "&token="
									+ userInfo.getToken() + "&recid="
									+ mAppRecommendInfo.getRecid();
							ResponseInfo resInfo = httpUtil
									.httpClientPostReturnJson(mContext, url);
							if (resInfo.getResponseCode() == HttpURLConnection.HTTP_OK) {
								String returnStr = resInfo.getResponseStr();
								if (returnStr != null) {
									Gson gson = GsonUtil.getGsonInstance();
									try {
										responseInfo = gson.fromJson(
												returnStr,
												ResponseDownloadInfo.class);
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									} catch (JsonParseException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					return responseInfo;
				}

				@Override
				protected void onPostExecute(ResponseDownloadInfo result) {
					if (result != null) {
						// Checks the code field of the JSON body, not the HTTP status. 404 is
						// treated as a bad token and logs the user out, 400 and 500 show fixed
						// messages, and any other code shows the server's message.
						if (result.getCode() == HttpURLConnection.HTTP_OK) {
							UserInfo userInfo = UserUtil
									.getUserInfo(mContext);
							if (userInfo != null) {
								UserUtil.getUserInfoFromNetwork(
										((Activity) mContext),
										userInfo.getId(), userInfo.getToken(),
										UserUtil.UPDATE_USER_INFO_TYPE, null);
							}
						} else if (result.getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.token_error),
									Toast.LENGTH_LONG).show();
							UserUtil.logoutSharedPreferences(mContext);
						} else if (result.getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.param_error),
									Toast.LENGTH_LONG).show();
						} else if (result.getCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.system_error),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext,
									String.valueOf(result.getMessage()),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.load_error),
								Toast.LENGTH_LONG).show();
					}
					super.onPostExecute(result);
				}
			}.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	/**
	 * The icon id picks the mode: begin, progress or finish. The PendingIntent sends readsize,
	 * length and apkpath to DownloadReceiver. It uses request code 0 with FLAG_UPDATE_CURRENT, so
	 * each call replaces the extras of the earlier intent.
	 */
	private void sendNotification(int iconID, long readSize, long length) {
		// 准备广播事件信息
		Intent intent = new Intent(mContext, DownloadReceiver.class);
		intent.putExtra("readsize", readSize);
		intent.putExtra("length", length);
		intent.putExtra("apkpath", apkPath);
		PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (iconID == R.drawable.download_begin) {
			CharSequence tickerText = mAppRecommendInfo.getRecname()
					+ mContext.getString(R.string.download_start);
			// 创建一个Notification
			Notification notification = new Notification(iconID, tickerText,
					System.currentTimeMillis());
			// setLatestEventInfo is the old Notification API and does not exist in newer Android
			// SDKs.
			notification.setLatestEventInfo(mContext,
					mAppRecommendInfo.getRecname(), tickerText, contentIntent);
			mNM.notify(NOTIFICATION_ID, notification);
		} else if (iconID == R.drawable.download_finish) {
			mNM.cancel(NOTIFICATION_ID);
			download();
			installAPK();
		} else if (iconID == R.drawable.download_loading) {
			Notification notification = new Notification();
			notification.contentIntent = contentIntent;
			notification.icon = R.drawable.download_loading;
			// Multiplying before dividing keeps integer precision. For example, readSize 2,500,000
			// and length 10,000,000 give 250,000,000 / 10,000,000 = 25, shown as "25%".
			String progressdesc = readSize * 100L / length + "%";// 进度描述
			RemoteViews contentview = new RemoteViews(
					mContext.getPackageName(),
					R.layout.status_bar_upgrade);
			contentview.setImageViewResource(R.id.download_icon,
					R.drawable.download_loading_inside);// 设置ICON
			contentview.setTextViewText(R.id.download_title,
					mAppRecommendInfo.getRecname());// 设置标题
			contentview.setTextViewText(R.id.download_progressdesc,
					progressdesc);// 设置进度描述
			// Both sizes are cast to int for the progress bar, which keeps their values only while
			// they stay below Integer.MAX_VALUE bytes.
			contentview.setProgressBar(R.id.download_progress, (int) length,
					(int) readSize, false);// 设置进度
			notification.contentView = contentview;
			mNM.notify(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Stores the package name in Configuration.curPackageName, then opens the system installer on
	 * the file at apkPath through a file URI. If the file is missing, nothing is launched.
	 */
	private void installAPK() {
		Configuration.curPackageName = mAppRecommendInfo.getPackname();
		Log.e("apkPath_2", apkPath);
		File file = new File(apkPath);
		if (file.exists()) {
			Intent intent1 = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK is needed when startActivity is called from a context that is
			// not an Activity.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent1.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent1);
		}
	}
}
