/*
 * Shows the "around" web page as a tab with no back button, building its URL from
 * Configuration.prefix, the saved user and any known location. onCreate sets the static instance
 * and onDestroy clears it, so other code can call refresh on the live tab; refresh simply runs
 * loadSideUrl again. wvClient keeps every navigation inside the WebView and starts and stops the
 * loading animation as pages begin and end.
 */
package com.velmeren.iwifi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.widget.CustomWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 周边页面（"around" 标签页）：WebView 显示 Configuration.prefix + "app/sys/around.jhtml"。
 */
public class SideActivity extends AbstractTemplateActivity {

	private static SideActivity instance;
	private WebView sideWebView;
	private ImageView backBtn;
	private TextView titleTV;
	private LoadingGifUtil gifUtil;

	/**
	 * Null until the tab's activity has been created, and again after it is destroyed.
	 */
	public static SideActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.side_webview);

		gifUtil = new LoadingGifUtil(this);

		// 标签页没有返回按钮
		backBtn = (ImageView) findViewById(R.id.left_iv);
		// Hidden rather than removed, because the shared title-bar layout still holds the view.
		backBtn.setVisibility(View.GONE);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.side_title);

		sideWebView = (WebView) findViewById(R.id.side_wv);
		sideWebView.setWebViewClient(wvClient);
		sideWebView.setWebChromeClient(wcClient);
		sideWebView.getSettings().setJavaScriptEnabled(true);
		sideWebView.getSettings().setAllowFileAccess(true);
		sideWebView.getSettings().setDefaultTextEncodingName("utf-8");

		// Runs last, after the WebView has its clients and settings, so the first page load
		// already uses them.
		loadSideUrl();
	}

	/**
	 * 重新加载周边页面。The URL is rebuilt, so a login or logout since the last load is passed
	 * on to the page.
	 */
	public void refresh() {
		loadSideUrl();
	}

	/**
	 * Without a network only the prompt is shown: this is a tab, so it stays open. The location
	 * that MyApplication stores is added once a fix exists.
	 */
	private void loadSideUrl() {
		// Returns without loading, so an earlier page, if any, stays in the WebView behind the
		// prompt.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			PromptUtil.startPromptActivity(this, getString(R.string.tab_around));
			return;
		}
		UserInfo mUserInfo = UserUtil.getUserInfo(this);
		String url = Configuration.prefix;
		// With no prefix configured, nothing is loaded and no prompt is shown.
		if (url == null || url.length() < 1)
			return;

		// The trailing slash decides the join: a prefix "x/" or "x" both become
		// "x/app/sys/around.jhtml".
		if (url.substring(url.length() - 1, url.length()).equals("/"))
			url = url + "app/sys/around.jhtml";
		else
			url = url + "/app/sys/around.jhtml";

		// The query always begins here with '?'; the later '&' parameters and the log line's
		// indexOf('?') depend on it.
		if (mUserInfo == null)
			url += "?source=app&stype=android";
		else
			url += "?uid=" + mUserInfo.getId() + "&token=" + mUserInfo.getToken() + "&source=app&stype=android";

		// Location is added only when both coordinates are known; city is URL-encoded as UTF-8,
		// and if encoding throws, the URL is left without city.
		if (Configuration.latitude != null && Configuration.longitude != null) {
			url += "&latitude=" + Configuration.latitude + "&longitude=" + Configuration.longitude;
			if (Configuration.city != null) {
				try {
					url += "&city=" + URLEncoder.encode(Configuration.city, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		// Only the path before the query is logged, so uid and token do not appear in the log.
		Log.e("url", url.substring(0, url.indexOf('?')));
		sideWebView.loadUrl(url);
	}

	WebViewClient wvClient = new CustomWebViewClient(this) {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("shouldOverrideUrlLoading_1", url.split("\\?")[0]);
			// A URL not handled by CustomWebViewClient is loaded into this tab's WebView;
			// returning true keeps navigation in the app.
			if (!super.shouldOverrideUrlLoading(view, url))
				view.loadUrl(url);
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
			// Skipping when the animation is already running stops redirects from starting it
			// twice.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so getInstance callers stop reaching this tab once it is destroyed.
		instance = null;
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
