/*
 * Keeps the signed-in user's session in two private SharedPreferences files and runs the two
 * server calls that change it. "iwifi_user" holds the login state, login time, API base, network
 * type and the serialized user record, while "iwifi_token" holds only the app token, so the token
 * can outlive a logout that clears just the first file. getUserInfoFromNetwork and logout both
 * read the stored API base, append an endpoint path with uid and token as query parameters, post
 * from an AsyncTask and parse the JSON reply with Gson, then react on the UI thread with toasts
 * and screen refreshes. A base URL must have been saved with saveApiUrl first; with none, no
 * request is sent and the call ends in the load-error path.
 */
package com.velmeren.iwifi.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.AidouSquareActivity;
import com.velmeren.iwifi.ExchangeAidouActivity;
import com.velmeren.iwifi.LoginSuccessActivity;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.SliderAidouSquareActivity;
import com.velmeren.iwifi.SliderMainActivity;
import com.velmeren.iwifi.SliderPersonCenterActivity;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.ResponseLogoutInfo;
import com.velmeren.iwifi.data.ResponseUserInfo;
import com.velmeren.iwifi.data.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.concurrent.Executors;

import org.apache.commons.codec.binary.Base64;

public class UserUtil {
	/**
	 * Values stored under the "loginState" key; getLoginState falls back to LOGOUT when nothing
	 * has been saved, and a successful user fetch writes LOGIN.
	 */
	public final static int LOGOUT = 0;
	public final static int LOGIN = 1;
	/**
	 * Passed as the type argument of getUserInfoFromNetwork: every type stores the fetched user,
	 * but only UPDATE_USER_INFO_TYPE also refreshes the open screens and clears
	 * Configuration.isRefreshUserInfo.
	 */
	public final static int LOGIN_SUCCESS_TYPE = 1;
	public final static int UPDATE_USER_INFO_TYPE = 2;
	/**
	 * getLoginUrl picks between this and the next address by the main activity's test flag.
	 */
	public static String testIWifiLoginurl = "http://203.0.113.35:8750/wifi/redirect.jhtml";
	public static String formaIWifiLoginUrl = "http://www.baidu.com";
	public static String JudgeConnectedUrl = "http://connect-check.example/apptest.jsp";

	/**
	 * Network kinds stored under "wireless" and "iwifitype"; both getters default to
	 * WIRELESS_IWIFI, and a stored WIRELESS_CHINANET sends a successful logout through
	 * LoginUtil.offline.
	 */
	public final static int WIRELESS_INIT = -1;
	public final static int WIRELESS_IWIFI = 0;// 中国电信爱无线
	public final static int WIRELESS_NO_IWIFI = 1;// 非中国电信爱无线
	public final static int WIRELESS_CHINANET = 2;// 中国网络
	/**
	 * Fetches the user record for uid and token, stores it, and on UPDATE_USER_INFO_TYPE refreshes
	 * open screens. When no network is available it returns at once without any toast, and each
	 * call starts its task on a new cached thread pool.
	 */
	public static void getUserInfoFromNetwork(final Context ctx,
			final String uid, final String token, final int type,
			final LoadingGifUtil gifUtil) {
		if (NetworkUtil.isNetworkAvailable(ctx)) {
			new AsyncTask<Object, Integer, ResponseUserInfo>() {
				protected ResponseUserInfo doInBackground(Object... params) {
					ResponseUserInfo result = null;
					HttpUtil util = new HttpUtil();
					String url = getApiUrl(ctx);
					// Joins base and path with exactly one slash: a base ending in "/api/" gets
					// "app/user/getInfo.api", one ending in "/api" gets "/app/user/getInfo.api".
					if (url != null && url.length() >= 1) {
						if (url
								.substring(url.length() - 1, url.length())
								.equals("/")) {
							url += "app/user/getInfo.api";
						} else {
							url += "/app/user/getInfo.api";
						}
						// uid and token are appended as they are, without URL encoding.
						url += "?uid=" + uid + "&token=" + token;
						ResponseInfo resInfo = util.httpClientPostReturnJson(ctx, url);
						// Only an HTTP 200 is parsed; any other status leaves result null, which
						// onPostExecute reports as a load error.
						if (resInfo.getResponseCode() == 200) {
							String returnStr = resInfo.getResponseStr();
							if (returnStr != null) {
								Gson gson = GsonUtil.getGsonInstance();
								result = null;
								try {
									result = gson.fromJson(returnStr,
											ResponseUserInfo.class);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								} catch (JsonParseException e) {
									e.printStackTrace();
								}
								// Saving on the worker thread, before onPostExecute runs, means
								// the stored record and the LOGIN state are already updated when
								// the screens below are asked to refresh. A body code other than
								// 200 is returned unsaved so its code can pick the toast.
								if ((result != null)
										&& (result.getCode() == 200)) {
									saveUserInfo(ctx, result.getData());
									saveLoginState(ctx, LOGIN);
								}
							}
						}
					}
					return result;
				}

				// Runs on the UI thread: a body code of 200 may refresh screens, 404, 400 and 500
				// show fixed messages, any other code shows the server's message, and a null
				// result shows the load error.
				protected void onPostExecute(ResponseUserInfo result) {
					if (result != null) {
						if (result.getCode() == 200) {
							if (type == UPDATE_USER_INFO_TYPE) {
								// Each screen is reached through a static instance that is null
								// when it is not open, so only live screens are refreshed.
								if (LoginSuccessActivity.getInstance() != null) {
									LoginSuccessActivity.getInstance().setUserInfo();
								}
								if (ExchangeAidouActivity.getInstance() != null) {
									ExchangeAidouActivity.getInstance().setUserInfo();
								}
								if( SliderAidouSquareActivity.getInstance() != null ){
									SliderAidouSquareActivity.getInstance().setUserInfo();
								}
								if( AidouSquareActivity.getInstance() != null ){
									AidouSquareActivity.getInstance().setUserInfo();
								}
								if( SliderPersonCenterActivity.getInstance() != null ){
									SliderPersonCenterActivity.getInstance().setUserInfo();
								}								
								// Cleared only after a successful update refresh, so a failed
								// fetch leaves the flag set.
								Configuration.isRefreshUserInfo = false;
							}
						} else if (result.getCode() == 404) {
							Toast.makeText(ctx, ctx.getString(R.string.token_error), Toast.LENGTH_LONG).show();
						} else if (result.getCode() == 400) {
							Toast.makeText(ctx, ctx.getString(R.string.param_error),Toast.LENGTH_LONG).show();
						} else if (result.getCode() == 500) {
							Toast.makeText(ctx, ctx.getString(R.string.system_error), Toast.LENGTH_LONG).show();
						}else{
							// Concatenating with "" turns a null message into the text "null".
							Toast.makeText(ctx, result.getMessage() + "", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ctx, ctx.getString(R.string.load_error), Toast.LENGTH_LONG).show();
					}
					super.onPostExecute(result);
				}
			}.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	/**
	 * Full logout of local data: clears every key in both files, so besides the token it also
	 * removes the API base, network type and user record; until saveApiUrl runs again, the network
	 * calls here send nothing.
	 */
	public static void logoutSharedPreferences(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		sharedPreferences.edit().clear().commit();
		sharedPreferences = context.getSharedPreferences("iwifi_token",
				Activity.MODE_PRIVATE);
		sharedPreferences.edit().clear().commit();
		// The main screen is refreshed only when it is itself the caller and still has a live
		// instance.
		if (context instanceof SliderMainActivity
				&& SliderMainActivity.getInstance() != null) {
			SliderMainActivity.getInstance().onResumeProcess();
		}
	}

	/**
	 * Same as logoutSharedPreferences but leaves "iwifi_token", so getApptoken still returns the
	 * saved token afterwards.
	 */
	public static void logoutSharedPreferencesWithoutClearToken(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		sharedPreferences.edit().clear().commit();

		if (context instanceof SliderMainActivity
				&& SliderMainActivity.getInstance() != null) {
			SliderMainActivity.getInstance().onResumeProcess();
		}
	}

	public static void saveApptoken(Context context, String apptoken) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_token", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("apptoken", apptoken);
		editor.commit();
	}

	public static String getApptoken(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_token", Activity.MODE_PRIVATE);
		// Returns "" when no token has been saved or after logoutSharedPreferences.
		String apptoken = sharedPreferences.getString("apptoken", "");
		return apptoken;
	}

	/**
	 * logout writes 0 here as soon as it starts, before the server has answered.
	 */
	public static void saveLoginTime(Context context, long loginTime) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putLong("loginTime", loginTime);
		editor.commit();
	}

	public static long getLoginTime(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		// 0 means never saved or reset by logout.
		long timeStamp = sharedPreferences.getLong("loginTime", 0);
		return timeStamp;
	}

	public static void saveLoginState(Context context, int loginState) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("loginState", loginState);
		editor.commit();
	}

	public static int getLoginState(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		int loginState = sharedPreferences.getInt("loginState", LOGOUT);
		return loginState;
	}

	public static void saveApiUrl(Context context, String apiUrl) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("apiUrl", apiUrl);
		editor.commit();
	}

	public static String getApiUrl(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		// An unset base comes back as "", which both network calls treat as no request.
		String apiUrl = sharedPreferences.getString("apiUrl", "");
		return apiUrl;
	}

	public static void saveWireless(Context context, int wireless) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("wireless", wireless);
		editor.commit();
	}

	public static int getWireless(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		int wireless = sharedPreferences.getInt("wireless", WIRELESS_IWIFI);
		return wireless;
	}

	public static void saveIWifiType(Context context, int iwifitype) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("iwifitype", iwifitype);
		editor.commit();
	}

	public static int getIWifiType(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		int iwifitype = sharedPreferences.getInt("iwifitype", WIRELESS_IWIFI);
		return iwifitype;
	}

	public static String getNoIWifiLoginSsid(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Activity.MODE_PRIVATE);
		// Returns "" when the key has never been written.
		String noIWifiLoginSsid = sharedPreferences.getString(
				"noIWifiLoginSsid", "");
		return noIWifiLoginSsid;
	}

	/**
	 * Stores the user as a Java-serialized object stream, Base64-encoded into the "userInfo"
	 * string; getUserInfo reverses both steps. A null data writes a null reference, which
	 * getUserInfo later reads back as null. An IOException is only printed, and the method still
	 * stores what the buffer holds.
	 */
	public static void saveUserInfo(Context context, UserInfo data) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Context.MODE_PRIVATE);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bo);
			oos.writeObject(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] bytes = Base64.encodeBase64(bo.toByteArray());
		String infoBase64 = new String(bytes);
		Editor editor = sharedPreferences.edit();
		editor.putString("userInfo", infoBase64);
		editor.commit();
	}

	/**
	 * Returns null when no user is stored, when the stored object is null, or when decoding or
	 * deserializing throws one of the caught exceptions, which are only printed.
	 */
	public static UserInfo getUserInfo(Context context) {
		UserInfo data = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"iwifi_user", Context.MODE_PRIVATE);
		String infoBase64Out = sharedPreferences.getString("userInfo", "");
		if (infoBase64Out != null && !infoBase64Out.equals("")) {
			byte[] infoBase64Bytes = Base64
					.decodeBase64(infoBase64Out.getBytes());
			ByteArrayInputStream bi = new ByteArrayInputStream(infoBase64Bytes);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bi);
				Object obj = ois.readObject();
				if (obj != null) {
					data = (UserInfo) obj;
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Logout that also clears the app token; forwards to the full logout with isClearToken true.
	 */
	public static void logout(Activity activity, boolean isExitApp,
			boolean isBackgroundLogout, boolean isFinishCurActivity,
			WebView loginWebView,String loginUrl, LoadingGifUtil gifUtil) {
		logout(activity, true, isExitApp, isBackgroundLogout,
				isFinishCurActivity, loginWebView,loginUrl,gifUtil);
	}

	/**
	 * Logout that keeps "iwifi_token"; forwards with isClearToken false, which also switches the
	 * messages to the disconnect wording.
	 */
	public static void logoutWithoutClearToken(Activity activity,
			boolean isExitApp, boolean isBackgroundLogout,
			boolean isFinishCurActivity, WebView loginWebView,String loginUrl,
			LoadingGifUtil gifUtil) {
		logout(activity, false, isExitApp, isBackgroundLogout, isFinishCurActivity,
				loginWebView,loginUrl, gifUtil);
	}

	/**
	 * Signs the stored user out on the server and then clears local data. Without a network only a
	 * toast is shown, even for a background logout, and nothing is cleared. isBackgroundLogout
	 * suppresses the spinner, toasts and activity finishing on every failure path;
	 * isFinishCurActivity finishes the calling activity once the reply arrives.
	 */
	public static void logout(final Activity activity,
			final boolean isClearToken, final boolean isExitApp,
			final boolean isBackgroundLogout,
			final boolean isFinishCurActivity, WebView loginWebView,String loginUrl,
			final LoadingGifUtil gifUtil) {
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			Toast.makeText(activity,
					activity.getString(R.string.network_unavailable),
					Toast.LENGTH_LONG).show();
		} else {
			// The login time is reset before the request, so it stays 0 even if the logout then
			// fails.
			saveLoginTime(activity, 0);
			// The spinner is started only for a foreground logout and only if not already running;
			// onPostExecute stops it under the matching condition.
			if (!isBackgroundLogout && gifUtil != null && !gifUtil.isRunning()) {
				gifUtil.startLoading();
			}
			new AsyncTask<Object, Integer, ResponseLogoutInfo>() {
				protected ResponseLogoutInfo doInBackground(Object... params) {
					ResponseLogoutInfo result = null;
					HttpUtil util = new HttpUtil();
					String url = getApiUrl(activity);
					if (url != null && url.length() >= 1) {
						if (url
								.substring(url.length() - 1, url.length())
								.equals("/")) {
							url += "app/user/logout.api";
						} else {
							url += "/app/user/logout.api";
						}
						// Without a stored user record no request is sent and result stays null,
						// leading to the load-error branch.
						UserInfo userInfo = getUserInfo(activity);
						if (userInfo != null) {
							url += "?uid=" + userInfo.getId() + "&token="
									+ userInfo.getToken();
							ResponseInfo resInfo = util.httpClientPostReturnJson(activity, url);
							if (resInfo.getResponseCode() == 200) {
								String returnStr = resInfo.getResponseStr();
								if (returnStr != null) {
									Gson gson = GsonUtil.getGsonInstance();
									result = null;
									try {
										result = gson.fromJson(returnStr,
												ResponseLogoutInfo.class);
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									}
									// When the server accepts the logout and returns a non-empty
									// logout URL, that URL is posted too and its HTTP status is
									// stored on the result; onPostExecute treats any status other
									// than 200 as a failed logout.
									if ((result != null)
											&& (result.getCode() == 200)
											&& result.getData().getLogouturl() != null
											&& !result.getData().getLogouturl()
													.equals("")) {
										int responseCode = util
												.httpClientPostReturnResponseCode(activity,result.getData().getLogouturl());
										result.setResponseCode(responseCode);
									}
								}
							}
						}
					}
					return result;
				}

				protected void onPostExecute(ResponseLogoutInfo result) {
					if (!isBackgroundLogout && gifUtil != null
							&& gifUtil.isRunning()) {
						gifUtil.stopLoading();
					}
					if (result != null) {
						if (result.getCode() == 200) {
							// Follow-up request failed: local data is not cleared, so the user
							// stays signed in on this device; isClearToken picks the disconnect or
							// the logout wording.
							if (result.getData().getLogouturl() != null
									&& !result.getData().getLogouturl().equals("")
									&& result.getResponseCode() != 200) {
								if (!isBackgroundLogout) {
									if (isFinishCurActivity) {
										activity.finish();
									}
									if (!isClearToken) {
										Toast.makeText(activity,activity.getString(R.string.disconnect_network_fail),Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(activity, activity.getString(R.string.logout_fail), Toast.LENGTH_LONG).show();
									}
								}
							} else {
								// Reached when no logout URL came back or it answered 200. On
								// WIRELESS_CHINANET the flags are passed on to LoginUtil.offline
								// instead of finishing and showing messages here.
								if (getWireless(activity) == WIRELESS_CHINANET) {
									LoginUtil.offline(activity, WIRELESS_CHINANET,
											isClearToken, isExitApp, isBackgroundLogout,
											isFinishCurActivity);
								} else {
									if (isFinishCurActivity) {
										activity.finish();
									}
									if (!isBackgroundLogout) {
										// isExitApp takes precedence over isClearToken in choosing
										// the message, and ExitUtil.exit runs before the toast is
										// shown.
										if (isExitApp) {
											ExitUtil.exit();
											Toast.makeText(activity, activity.getString(R.string.offline_exit_success),Toast.LENGTH_LONG).show();
										} else if (!isClearToken) {
											Toast.makeText(activity, activity.getString(R.string.disconnect_network_success), Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(activity,activity.getString(R.string.logout_success), Toast.LENGTH_LONG).show();
										}
									}
								}
								// Local data is cleared in both branches above, after
								// LoginUtil.offline or the messages.
								if (isClearToken) {
									logoutSharedPreferences(activity);
								} else {
									logoutSharedPreferencesWithoutClearToken(activity);
								}
							}
							// Runs for every body code 200, including a failed follow-up request,
							// so the person-center screen is refreshed in either case.
							if( SliderPersonCenterActivity.getInstance() != null){
								SliderPersonCenterActivity.getInstance().setUserInfo();
							}
						} else if (result.getCode() == 404) {
							// For a background logout the error codes change nothing visible; the
							// activity is not finished either.
							if (!isBackgroundLogout) {
								if (isFinishCurActivity) {
									activity.finish();
								}
								Toast.makeText(activity, activity.getString(R.string.token_error), Toast.LENGTH_LONG).show();
							}
						} else if (result.getCode() == 400) {
							if (!isBackgroundLogout) {
								if (isFinishCurActivity) {
									activity.finish();
								}
								Toast.makeText(activity, activity.getString(R.string.param_error),Toast.LENGTH_LONG).show();
							}
						} else if (result.getCode() == 500) {
							if (!isBackgroundLogout) {
								if (isFinishCurActivity) {
									activity.finish();
								}
								Toast.makeText(activity, activity.getString(R.string.system_error), Toast.LENGTH_LONG).show();
							}
						}else{
							if (!isBackgroundLogout) {
								if (isFinishCurActivity) {
									activity.finish();
								}
								Toast.makeText(activity, result.getMessage() + "", Toast.LENGTH_LONG).show();
							}
						}
					} else {
						// A null result covers a missing API base, a missing user record, a null
						// body or a non-200 HTTP status.
						if (!isBackgroundLogout) {
							if (isFinishCurActivity) {
								activity.finish();
							}
							Toast.makeText(activity, activity.getString(R.string.load_error), Toast.LENGTH_LONG).show();
						}
					}
					super.onPostExecute(result);
				}
			}.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	/**
	 * Returns the test or production login address by the main activity's isTest flag; the main
	 * activity instance must exist when this is called.
	 */
	public static String getLoginUrl(){
		String loginUrl;
		if (SliderMainActivity.getInstance().isTest()) {
			loginUrl = UserUtil.testIWifiLoginurl;
		} else {
			loginUrl = UserUtil.formaIWifiLoginUrl;
		}
		return loginUrl;
	}
}
