package com.velmeren.iwifi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.JsUserinfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.LoginUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.util.WifiUtil;
import com.velmeren.iwifi.util.WinaidouUtil;
import com.velmeren.iwifi.widget.CustomWebViewClient;
import com.welravia.wifiapp.InstallDialogListener;
import com.welravia.wifiapp.OnLineCallBack;
import com.welravia.wifiapp.OnLineCommand;
import com.welravia.wifiapp.util.FFCSException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 登录页面：WebView 加载 Configuration.prefix + LoginUtil.loginPrefix，页面通过
 * "iwifi-jscall:;;;;callClient:;;;;" 回调返回登录结果（JsUserinfo）。
 * <p>
 * Extras: "loginType" (0 热点列表, 1 横幅, 2 ChinaNet, 4 签到/购买/兑换; default
 * Configuration.LOGIN_TYPE_DEFAULT) and "activityType" (0 阅读, 1 游戏, 2 分享 + channel/type/
 * recid/shareContent, 3 广告 + advertId) for the Aidou to claim once logged in. On success the
 * result is RESULT_OK and the screen closes; leaving without a login gives RESULT_CANCELED.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FujianLoginActivity extends AbstractTemplateActivity {

	private static FujianLoginActivity instance;
	private WebView loginWebView;
	private TextView titleTV;
	private ImageView backBtn;
	private LoadingGifUtil gifUtil;
	private int loginType;
	private int activityType;
	/** 页面回调返回的用户，ChinaNet 上线成功之前暂存在这里 */
	private String uid;
	private String token;
	/**
	 * Marks a page-to-app call. The text after this prefix is URL-encoded JSON for JsUserinfo, and
	 * its length is used to cut that payload out.
	 */
	private String loginInfoPrefix = "iwifi-jscall:;;;;callClient:;;;;";

	/**
	 * LoginUtil.online uses this to go on with the ChinaNet login; null when no login screen is
	 * open.
	 */
	public static FujianLoginActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.login_webview);

		gifUtil = new LoadingGifUtil(this);

		loginWebView = (WebView) findViewById(R.id.login_webview);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.login_title);

		backBtn = (ImageView) findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FujianLoginActivity.this.finish();
			}
		});

		loginWebView.setWebViewClient(wvClient);
		loginWebView.setWebChromeClient(wcClient);
		loginWebView.getSettings().setJavaScriptEnabled(true);
		loginWebView.getSettings().setDefaultTextEncodingName("utf-8");
		loginWebView.getSettings().setAllowFileAccess(true);

		loginType = getIntent().getIntExtra("loginType", Configuration.LOGIN_TYPE_DEFAULT);
		activityType = getIntent().getIntExtra("activityType", -1);

		loadLoginUrl();
	}

	private void loadLoginUrl() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			PromptUtil.startPromptActivity(this, getString(R.string.login_title));
			finish();
			return;
		}
		String url = Configuration.prefix;
		if (url == null || url.length() < 1)
			return;

		// loginPrefix starts with "/" and already carries source and stype.
		if (url.substring(url.length() - 1, url.length()).equals("/"))
			url = url.substring(0, url.length() - 1);
		url = url + LoginUtil.loginPrefix + "&mac=" + Configuration.getMac(this) + "&deviceid="
				+ Configuration.getDeviceId(this);

		UserInfo mUserInfo = UserUtil.getUserInfo(this);
		if (mUserInfo != null)
			url = url + "&uid=" + mUserInfo.getId() + "&token=" + mUserInfo.getToken();

		Log.e("url", url.substring(0, url.indexOf('?')));
		loginWebView.loadUrl(url);
	}

	/**
	 * True only when the current page's host equals the host of Configuration.prefix, which serves
	 * the login page, ignoring case. A missing URL or host on either side gives false.
	 */
	private boolean isLoginServerPage(WebView view) {
		String pageUrl = view.getUrl();
		if (Configuration.prefix == null || pageUrl == null) {
			return false;
		}
		String loginHost = Uri.parse(Configuration.prefix).getHost();
		return loginHost != null && loginHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
	}

	/**
	 * Always returns true, so the WebView never navigates on its own. Ordinary URLs are reloaded
	 * explicitly and callback URLs are consumed.
	 */
	WebViewClient wvClient = new CustomWebViewClient(this) {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("shouldOverrideUrlLoading_1", url.split("\\?")[0]);
			if (!super.shouldOverrideUrlLoading(view, url)) {
				if (url.startsWith(loginInfoPrefix)) {
					// A callback from a page on any other host is dropped silently.
					if (!isLoginServerPage(view)) {
						return true;
					}
					String jsonStr = url.substring(loginInfoPrefix.length());
					try {
						jsonStr = URLDecoder.decode(jsonStr, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					JsUserinfo info = null;
					Gson gson = GsonUtil.getGsonInstance();
					try {
						info = gson.fromJson(jsonStr, JsUserinfo.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					}

					if (info != null && info.getCode() == 200) {
						onPageLogin(info);
					} else {
						Toast.makeText(FujianLoginActivity.this, getString(R.string.getuserinfo_fail), Toast.LENGTH_LONG).show();
					}
				} else {
					view.loadUrl(url);
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("onPageFinished_1", url.split("\\?")[0]);
			if (gifUtil.isRunning()) {
				gifUtil.stopLoading();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("onPageStarted_1", url.split("\\?")[0]);
			if (!gifUtil.isRunning()) {
				gifUtil.startLoading();
			}
			super.onPageStarted(view, url, favicon);
		}
	};

	WebChromeClient wcClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	/**
	 * 页面登录成功。The API URL and wireless type are stored at once. On ChinaNet the hotspot still
	 * has to go online: LoginUtil.online checks the server first and then calls
	 * selfchinanetLoginLoad; the login counts only when the SDK reports success.
	 */
	private void onPageLogin(JsUserinfo info) {
		UserUtil.saveApiUrl(this, info.getApiurl());
		UserUtil.saveWireless(this, info.getWireless());
		uid = info.getUid();
		token = info.getToken();
		if (loginType == Configuration.LOGIN_TYPE_CHINANET) {
			String aflagcode = Configuration.getaflagcode(this);
			LoginUtil.saveAflagcode(this, aflagcode);
			if (!gifUtil.isRunning()) {
				gifUtil.startLoading();
			}
			LoginUtil.online(this, aflagcode);
		} else {
			loginSuccess();
		}
	}

	/**
	 * ChinaNet 上线：通过 SDK 登录热点，标识码作为应用用户ID，与 online.api 的记录对应。
	 * The SDK checks its app key first; a refused key arrives in onException and is shown.
	 */
	public void selfchinanetLoginLoad(String aflagcode) {
		if (!gifUtil.isRunning()) {
			gifUtil.startLoading();
		}
		OnLineCommand.getInstance().initialize(this, Configuration.LOGIN_TYPE_CHINANET, aflagcode,
				onLineCallBack, installDialogListener);
	}

	/** SDK 的回调可能不在主线程，界面操作都放回主线程 */
	private OnLineCallBack onLineCallBack = new OnLineCallBack() {
		@Override
		public void onSucc() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loginSuccess();
				}
			});
		}

		@Override
		public void onFail(final int code) {
			showSdkPrompt("ChinaNet登录失败(" + code + ")");
		}

		@Override
		public void onMessage(String message) {
			showSdkPrompt(message);
		}

		@Override
		public void onException(FFCSException e) {
			showSdkPrompt(e.getMessage());
		}
	};

	private void showSdkPrompt(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (gifUtil.isRunning()) {
					gifUtil.stopLoading();
				}
				Toast.makeText(FujianLoginActivity.this, message + "", Toast.LENGTH_LONG).show();
			}
		});
	}

	/** SDK 需要安装插件时，确认后安装 apkPath 指向的安装包 */
	private InstallDialogListener installDialogListener = new InstallDialogListener() {
		@Override
		public void showInstallConfirmDialog() {
			final Context dialogContext = context;
			final String path = apkPath;
			new AlertDialog.Builder(dialogContext).setTitle(R.string.install)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							Intent installintent = new Intent(Intent.ACTION_VIEW);
							installintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							installintent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
							dialogContext.startActivity(installintent);
							dialogInterface.dismiss();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					}).show();
		}
	};

	/**
	 * 保存登录状态：loginState、loginTime（现在）、iwifitype、apptoken 和用户（先存 uid/token，
	 * 再由 getInfo.api 取完整信息并刷新各页面），领取登录前待领的爱豆，然后关闭页面。
	 */
	private void loginSuccess() {
		if (gifUtil.isRunning()) {
			gifUtil.stopLoading();
		}
		UserUtil.saveLoginState(this, UserUtil.LOGIN);
		UserUtil.saveLoginTime(this, System.currentTimeMillis());
		UserUtil.saveIWifiType(this, getIWifiType());
		UserUtil.saveApptoken(this, token);

		// Screens reading the user right after the result get uid and token before getInfo.api
		// answers.
		UserInfo userInfo = UserUtil.getUserInfo(this);
		if (userInfo == null || userInfo.getId() == null || !userInfo.getId().equals(uid)) {
			userInfo = new UserInfo();
			userInfo.setId(uid);
		}
		userInfo.setToken(token);
		UserUtil.saveUserInfo(this, userInfo);

		// The requests outlive this screen, so they get the application context.
		Context appContext = getApplicationContext();
		UserUtil.getUserInfoFromNetwork(appContext, uid, token, UserUtil.UPDATE_USER_INFO_TYPE, null);
		winActivityAidou(appContext);

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Any login but ChinaNet stores the free signal type it was made on (2 aWiFi, otherwise 1) as
	 * IWifiItemView and SliderMainActivity compare it; a ChinaNet login stores its loginType.
	 */
	private int getIWifiType() {
		if (loginType != Configuration.LOGIN_TYPE_CHINANET) {
			WifiInfo curWifi = new WifiUtil(this).getCurrentWifi();
			if (curWifi != null && curWifi.getSSID() != null
					&& curWifi.getSSID().replace("\"", "").equalsIgnoreCase(Configuration.AWIFI_SSID)) {
				return 2;
			}
			return 1;
		}
		return loginType;
	}

	/**
	 * 领取登录前完成任务的爱豆（从赚取爱豆页面“领取”进入时），同 EarnAidouActivity 的领取。
	 */
	private void winActivityAidou(Context ctx) {
		if (activityType == 0) {
			WinaidouUtil.winaidou(ctx, uid, token, "1", 12, 30, null, true);
		} else if (activityType == 1) {
			WinaidouUtil.winaidou(ctx, uid, token, "1", 13, 30, null, true);
		} else if (activityType == 2) {
			String channel = getIntent().getStringExtra("channel");
			if (channel != null) {
				WinaidouUtil.shareAP(ctx, uid, token, channel, getIntent().getStringExtra("type"),
						getIntent().getIntExtra("recid", -1), getIntent().getStringExtra("shareContent"), true);
			}
		} else if (activityType == 3) {
			long advertId = getIntent().getLongExtra("advertId", -1);
			WinaidouUtil.winaidou(ctx, uid, token, String.valueOf(advertId), 10, 30, null, true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
