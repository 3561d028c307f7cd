/*
 * Shows a help page in a WebView and offers a header button that launches an installed chat
 * client. onCreate binds the header views, configures the WebView with the two client objects
 * declared as fields, then calls loadWeixinUrl, which builds the page URL from the configured
 * prefix and the stored user. The WebViewClient field shows a loading animation from page start to
 * page finish through the shared gifUtil, which onCreate creates before any page can load.
 */
package com.velmeren.iwifi;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.widget.CustomWebViewClient;

import java.util.List;

public class WeixinActivity extends AbstractTemplateActivity {

	private static SideActivity instance = null;
	private WebView loginWebView;
	private ImageView backBtn;
	private TextView titleTV;
	private TextView rightTV;
	private LoadingGifUtil gifUtil;

	public static SideActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.weixin_webview);
		
		// initialize LoadingGifUtil
        gifUtil = new LoadingGifUtil(this);
        
		// Views are looked up only after setContentView, or findViewById would return null.
		loginWebView = (WebView) findViewById(R.id.weixin_wv);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.weixin_title);
		
		rightTV = (TextView) findViewById(R.id.right_tv);
		rightTV.setVisibility(View.VISIBLE);
		// The right-hand header button scans the installed applications for the target package and
		// starts its launch intent, or shows a short toast when the package is absent.
		rightTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 去打开微信
				List<ApplicationInfo> ls = getPackageManager().getInstalledApplications(0);
				// An empty or null application list is treated the same as the package not being
				// installed.
				if (ls == null || ls.size() == 0) {
					Toast.makeText(WeixinActivity.this, "微信客户端未安装", Toast.LENGTH_SHORT).show();
					return;
				}

				String packName = null;
				for (int i = 0; i < ls.size(); i++) {
					if (ls.get(i).packageName.equals("com.tencent.mm")) {
						packName = ls.get(i).packageName;
						Intent intent = WeixinActivity.this.getPackageManager().getLaunchIntentForPackage(packName);
						startActivity(intent);
						break;
					}
				}

				// 没安装微信客户端
				if (packName == null) 
					Toast.makeText(WeixinActivity.this, "微信客户端未安装", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		// The left header image acts as a back button that just finishes this activity.
		backBtn = (ImageView) findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
	
		// 设置客户端
		loginWebView.setWebViewClient(wvClient);
		// Both clients and the settings are applied before loadWeixinUrl so the first page load
		// already uses them.
		loginWebView.setWebChromeClient(wcClient);
		loginWebView.getSettings().setJavaScriptEnabled(true); // 设置js可用
		loginWebView.getSettings().setAllowFileAccess(true);
		loginWebView.getSettings().setDefaultTextEncodingName("utf-8");
		loadWeixinUrl();
	}

	/**
	 * With no network, a prompt activity is opened and this one is finished. With an empty or null
	 * prefix it returns silently and the WebView stays blank. Otherwise it appends the page path
	 * and a query string and loads it.
	 */
	private void loadWeixinUrl() {
		// 没联网的处理
		if (!NetworkUtil.isNetworkAvailable(this)) {
			PromptUtil.startPromptActivity(this, getString(R.string.weixin_title));
			finish();
			return;
		}
		
		UserInfo mUserInfo = UserUtil.getUserInfo(this);

		String url = Configuration.prefix;
		if (url == null || url.length() < 1)
			return; // 地址无效
		
		if (url.substring(url.length() - 1, url.length()).equals("/"))
			url = url + "app/weixExplain.html";
		else
			url = url + "/" + "app/weixExplain.html";

		// 登陆
		if (mUserInfo == null)
			url += "?source=app&stype=android";
		else 
			url += "?uid=" + mUserInfo.getId() + "&token=" + mUserInfo.getToken() + "&source=app&stype=android";

		// 只记录地址部分，不记录参数（含token）
		Log.e("url", url.substring(0, url.indexOf('?')));
		// The query always starts with '?', so the logged substring above is never cut at -1.
		loginWebView.loadUrl(url);
		// The shared refresh flag is set each time a load is started.
		Configuration.isRefreshUserInfo = true;
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Analytics pause and resume are reported as a pair around this activity's foreground time.
	 */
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

	/**
	 * The field initializer runs at construction, before onCreate attaches it; its callbacks fire
	 * only after loadUrl, by which time gifUtil exists.
	 */
	WebViewClient wvClient = new CustomWebViewClient(this) {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Only the part before '?' is logged, so query values such as the token stay out of
			// the log.
			Log.e("shouldOverrideUrlLoading_1", url.split("\\?")[0]);
			
			// Returning true always keeps navigation inside this WebView: if the parent class does
			// not handle the URL, it is loaded here.
			if (!super.shouldOverrideUrlLoading(view, url))
				view.loadUrl(url);
			return true;
		}

	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	Log.e("onPageFinished_1", url.split("\\?")[0]);
	    	
	    	// The isRunning checks keep start and stop balanced when pages start or finish more
	    	// than once.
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

}
