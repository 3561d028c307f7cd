/*
 * Shows one header advert picture in the given ImageView and reports clicks on it. getHeadAdvert
 * fetches the advert data on a background task and passes it to loadImage. loadImage records the
 * advert in mAdvertInfo, saves it through SaveUtil according to type, and then either shows a
 * locally stored picture or queues a download through LoadQueue, whose listener saves and shows
 * the bytes. For type 2, a click reads the saved advert back, opens AdvertShowActivity and calls
 * adstat to report the view. Server codes 404, 400 and 500, and failed requests, are shown to the
 * user as toasts, and 404 also logs the user out.
 */
package com.velmeren.iwifi.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.AdvertShowActivity;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.AdvertInfo;
import com.velmeren.iwifi.data.ReponseHeadAdvertinfo;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.ResponseSimpleInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.handler.LoadQueue;
import com.velmeren.iwifi.handler.LoadQueueListener;

import java.util.concurrent.Executors;

/**
 * 功能：头部广告栏处理
 * @filename HeadAdvertUtil.java
 */
public class HeadAdvertUtil {
	/**
	 * The view whose picture is replaced by loadImage when a stored copy exists, or by
	 * MixLoadQueueListener when a download finishes.
	 */
	private ImageView advertIv;
	/**
	 * Chooses the storage slot in loadImage (saveMainAdvert for 1, saveAidouAdvert for 2) and is
	 * sent as the type parameter of the header advert request; clicks act only when it is 2.
	 */
	private int type;
	private LoadQueue queue;
	/**
	 * The advert currently in use: set by loadImage and, for type 2, replaced on each click by the
	 * saved copy. MixLoadQueueListener reads its picture URL when bytes arrive.
	 */
	private AdvertInfo mAdvertInfo;
	private Activity mActivity;

	public AdvertInfo getAdvertInfo() {
		return mAdvertInfo;
	}

	public HeadAdvertUtil(Activity activity, ImageView advertIv, int type) {
		this.mActivity = activity;
		this.advertIv = advertIv;
		this.type = type;
		// The listener is an inner class, so finished downloads write into this instance's
		// advertIv and file cache.
		queue = new LoadQueue(activity, null, new MixLoadQueueListener());
		advertIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks on any other type are ignored.
				if (type == 2) {
					if (!NetworkUtil.isNetworkAvailable(mActivity)) {
						PromptUtil.startPromptActivity(mActivity, mActivity.getString(R.string.no_network));
						// With no network the prompt activity is started and the current activity
						// is closed.
						mActivity.finish();
					} else {
						// Reads the copy that loadImage stored with saveAidouAdvert; if none is
						// returned, the click does nothing.
						mAdvertInfo = SaveUtil.getAidouAdvert(mActivity);
						if (mAdvertInfo != null) {
							Intent intent = new Intent(mActivity, AdvertShowActivity.class);
							intent.putExtra("advert", mAdvertInfo);
							mActivity.startActivityForResult(intent, 0);
							// The view is counted as soon as the display activity is started,
							// whatever the user then does there.
							adstat(mAdvertInfo);
						}
					}
				}
			}
		});
	}

	/** 加载广告图 */
	public void loadImage(AdvertInfo info) {
		String advertUrl = info.getPicurl();
		// mAdvertInfo is set before the network check, so getAdvertInfo returns this advert even
		// offline, when nothing is saved or shown.
		mAdvertInfo = info;
		if (NetworkUtil.isNetworkAvailable(mActivity)) {
			// 停止队列
			queue.stop();
			Log.e("advertUrl", "" + advertUrl);
			// 预备存入文件中的广告信息
			if (type == 1) {
				SaveUtil.saveMainAdvert(mActivity, mAdvertInfo);
			} else if (type == 2) {
				SaveUtil.saveAidouAdvert(mActivity, mAdvertInfo);
			}

			// A picture already stored for this exact URL is shown at once; otherwise the URL is
			// queued with the advert id and 0, and the bytes arrive later in parse.
			boolean isExisted = FileUtil.isExistedByUrl(mActivity, advertUrl);
			if (!isExisted) {
				queue.addLoadItem(advertUrl, info.getAdid(), 0);
			} else {
				advertIv.setImageBitmap(FileUtil.readLocalImageByUrl(mActivity,
						advertUrl));
			}

			// The queue is started in both branches, including when nothing was added to it.
			queue.start();
		}
	}

	/** 类：混合加载队列 * */
	class MixLoadQueueListener implements LoadQueueListener {
		@Override
		public void parse(long flagLong, int flagInt, Object obj) {
			if (obj != null && mAdvertInfo != null
					&& mAdvertInfo.getPicurl() != null) {
				byte[] pic = (byte[]) obj;
				// 保存图片到本地
				FileUtil.savePicture(mActivity, mAdvertInfo.getPicurl(), pic);
				advertIv.setImageBitmap(BitmapFactory.decodeByteArray(pic, 0,
						pic.length));
			}
		}
	}

	/** 从服务器上获取头部广告 * */
	public void getHeadAdvert() {
		// Each call creates its own cached thread pool. The network request and JSON parsing run
		// in doInBackground, and the toasts and image loading run in onPostExecute.
		new AsyncTask<Object, Integer, ReponseHeadAdvertinfo>() {
			protected ReponseHeadAdvertinfo doInBackground(Object... arg0) {
				ReponseHeadAdvertinfo adInfo = null;
				// 实现http交互
				HttpUtil util = new HttpUtil();
				// 1、获取URL
				String url = Configuration.prefix;
				// An empty or unset prefix returns null, which onPostExecute reports as a load
				// error.
				if (url == null || url.length() < 1) {
					return null;
				}
				// url 要特殊处理
				if (url.substring(url.length() - 1, url.length()).equals("/")) {
					url += "app/sys/getHeaderAd.api";
				} else {
					url += "/app/sys/getHeaderAd.api";
				}

				// 2、设置参数
				url += "?type=" + type;
				// 3、发送请求并返回结果
				ResponseInfo resInfo = util.httpClientPostReturnJson(mActivity,
						url);
				// Any other HTTP status, a null body or JSON that cannot be parsed all leave
				// adInfo null.
				if (resInfo.getResponseCode() == 200) {
					String returnStr = resInfo.getResponseStr();
					if (returnStr != null) {
						Gson gson = GsonUtil.getGsonInstance();
						try {
							adInfo = gson.fromJson(returnStr,
									ReponseHeadAdvertinfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
					}
				}

				return adInfo;
			};

			@Override
			protected void onPostExecute(ReponseHeadAdvertinfo result) {
				// getCode is the code inside the JSON body, which is separate from the HTTP status
				// checked in doInBackground.
				if (result != null) {
					if (result.getCode() == 200) {
						if (result.getData() != null) {
							// Only code 200 with data reaches loadImage; code 200 without data
							// changes nothing.
							loadImage(result.getData());
						}
					} else if (result.getCode() == 404) {
						Toast.makeText(
								mActivity,
								mActivity.getString(R.string.token_error),
								Toast.LENGTH_LONG).show();
						// A 404 is treated as a bad token, so the stored login is cleared after
						// the toast.
						UserUtil.logoutSharedPreferences(mActivity);
					} else if (result.getCode() == 400) {
						Toast.makeText(
								mActivity,
								mActivity.getString(R.string.param_error),
								Toast.LENGTH_LONG).show();
					} else if (result.getCode() == 500) {
						Toast.makeText(
								mActivity,
								mActivity.getString(R.string.system_error),
								Toast.LENGTH_LONG).show();
					} else {
						// String.valueOf shows "null" when the server sends no message.
						Toast.makeText(mActivity, String.valueOf(result.getMessage()),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mActivity,
							mActivity.getString(R.string.load_error),
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/** 添加统计信息方法 * */
	public void adstat(AdvertInfo advertInfo) {
		// Reports one view of advertInfo's id in the background. The type parameter is always 2
		// here, whatever this instance's type field holds.
		new AsyncTask<Object, Integer, ResponseSimpleInfo>() {
			protected ResponseSimpleInfo doInBackground(Object... arg0) {
				ResponseSimpleInfo adInfo = null;
				// 实现http交互
				HttpUtil util = new HttpUtil();
				// 1、获取URL
				String url = Configuration.prefix;
				if (url == null || url.length() < 1) {
					return null;
				}
				// url 要特殊处理
				if (url.substring(url.length() - 1, url.length()).equals("/")) {
					url += "app/user/adstat.api";
				} else {
					url += "/app/user/adstat.api";
				}
				// 2、设置参数
				UserInfo info = UserUtil.getUserInfo(mActivity);
				// With no stored user, only ids and type are sent; with one, uid and token come
				// first, for example "?uid=5&token=t&ids=9&type=2".
				if (info == null) {
					url += "?ids=" + advertInfo.getAdid() + "&type=2";
				} else {
					url += "?uid=" + info.getId() + "&token=" + info.getToken()
							+ "&ids=" + advertInfo.getAdid() + "&type=2";
				}
				// 3、发送请求并返回结果
				ResponseInfo resInfo = util.httpClientPostReturnJson(mActivity,
						url);
				if (resInfo.getResponseCode() == 200) {
					String returnStr = resInfo.getResponseStr();
					if (returnStr != null) {
						Gson gson = GsonUtil.getGsonInstance();
						try {
							adInfo = gson.fromJson(returnStr,
									ResponseSimpleInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
					}
				}

				return adInfo;
			};

			@Override
			protected void onPostExecute(ResponseSimpleInfo result) {
				if (result != null) {
					// A successful report shows nothing; other codes and failures are toasted the
					// same way as in getHeadAdvert.
					if (result.getCode() == 200) {
					} else if (result.getCode() == 404) {
						Toast.makeText(
								mActivity,
								mActivity.getString(R.string.token_error),
								Toast.LENGTH_LONG).show();
						UserUtil.logoutSharedPreferences(mActivity);
					} else if (result.getCode() == 400) {
						Toast.makeText(
								mActivity,
								mActivity.getString(R.string.param_error),
								Toast.LENGTH_LONG).show();
					} else if (result.getCode() == 500) {
						Toast.makeText(
								mActivity,
								mActivity.getString(R.string.system_error),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mActivity, String.valueOf(result.getMessage()),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
							mActivity,
							mActivity.getString(R.string.load_error)
									+ "", Toast.LENGTH_LONG)
							.show();
				}
				super.onPostExecute(result);
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
}
