/*
 * Shows a web page inside a WebView, with a loading animation. onCreate configures the view, and
 * loadActionUrl builds the address from the stored API base URL and the signed-in user's id and
 * token. When there is no network, the activity opens a prompt screen and finishes; when no user
 * is stored, it also finishes. A successful load sets Configuration.isRefreshUserInfo.
 * AidouSquareActivity reads that flag in onResume to reload user data from the network.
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

public class ActionActivity extends AbstractTemplateActivity
{
	private WebView loginWebView;
	private static SideActivity instance;
	public static SideActivity getInstance()
	{
		return instance;
	}
	private LoadingGifUtil gifUtil;

	private TextView titleTV;
	private ImageView backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.action_webview);

		gifUtil =  new LoadingGifUtil(this);

		loginWebView = ((WebView) findViewById(R.id.activity_wv));

		titleTV = ((TextView) findViewById(R.id.title_tv));
		titleTV.setText(R.string.earn_aidou_action);

		backBtn = (ImageView) findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Both clients are field initializers, so they already exist when onCreate runs.
		// CustomWebViewClient receives the activity at construction time.
		this.loginWebView.setWebViewClient(wvClient);
		this.loginWebView.setWebChromeClient(wcClient);

		this.loginWebView.getSettings().setJavaScriptEnabled(true);
		this.loginWebView.getSettings().setAllowFileAccess(true);
		this.loginWebView.getSettings().setDefaultTextEncodingName("utf-8");

		loadActionUrl();
	}

	private void loadActionUrl() {
		if(!NetworkUtil.isNetworkAvailable(this)){
			PromptUtil.startPromptActivity(this, getString(R.string.earn_aidou_action));
			finish();
		}else{
			UserInfo mUserInfo = UserUtil.getUserInfo(this);
			String url = UserUtil.getApiUrl(this);
			// A null or empty base URL leaves the activity open with nothing loaded.
			if(url == null || url.length() < 1)
				return;

			if(url.substring(url.length() - 1, url.length()).equals("/"))
				url+= "app/sys/activity.jhtml";
			else
				url+= "/app/sys/activity.jhtml";

			if(mUserInfo == null){
				finish();
			}else{
				url += "?uid="+mUserInfo.getId()+"&token="+mUserInfo.getToken()+"&source=app&stype=android";
				this.loginWebView.loadUrl(url);
				Configuration.isRefreshUserInfo = true;
			}
		}
	}

	WebViewClient wvClient = new CustomWebViewClient(this)
	{
		// The URL is first offered to CustomWebViewClient. If that client declines, the URL is
		// loaded in this same view. Returning true means the WebView never handles navigation
		// itself.
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Only the part before the first "?" is logged, so the uid and token query values are
			// left out of the log.
			Log.e("shouldOverrideUrlLoading_1", url.split("\\?")[0]);
			if (!super.shouldOverrideUrlLoading(view, url))
				view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url)
		{
			Log.e("onPageFinished_1", url.split("\\?")[0]);
			// The isRunning checks keep a redirect or repeated callback from starting or stopping
			// the animation twice.
			if(gifUtil.isRunning())
				gifUtil.stopLoading();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("onPageStarted_1", url.split("\\?")[0]);
			if(!gifUtil.isRunning())
				gifUtil.startLoading();
			super.onPageStarted(view, url, favicon);
		}


	};

	WebChromeClient wcClient = new WebChromeClient()
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
