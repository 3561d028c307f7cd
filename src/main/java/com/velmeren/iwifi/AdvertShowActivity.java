/*
 * Loads an advert's picture URL into a WebView and, whenever a page finishes loading, sets the
 * advert result code so the caller can credit the view. onCreate reads the AdvertInfo extra, binds
 * the title bar and WebView, then calls loadAdvertUrl, which either closes the screen or starts
 * the load. wvClient keeps every navigation inside the same WebView and starts and stops the
 * gifUtil loading animation as pages begin and end.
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
import com.velmeren.iwifi.data.AdvertInfo;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.widget.CustomWebViewClient;

/**
 * 广告展示页面：WebView 显示广告（extra "advert"）的图片地址。广告显示完成后返回结果码
 * EarnAidouActivity.GET_AIDOU_BY_ADVERT_RESULT_CODE，供赚取爱豆页面领取看广告的爱豆。
 */
public class AdvertShowActivity extends AbstractTemplateActivity {

	private WebView advertWebView;
	private ImageView backBtn;
	private TextView titleTV;
	private LoadingGifUtil gifUtil;
	private AdvertInfo mAdvertInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advert_show_webview);

		gifUtil = new LoadingGifUtil(this);

		// Null when the extra is absent; loadAdvertUrl checks this before any field is read.
		mAdvertInfo = (AdvertInfo) getIntent().getSerializableExtra("advert");

		titleTV = (TextView) findViewById(R.id.title_tv);
		backBtn = (ImageView) findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		advertWebView = (WebView) findViewById(R.id.ganged_advert_wv);
		advertWebView.setWebViewClient(wvClient);
		advertWebView.setWebChromeClient(wcClient);
		// JavaScript and file access are turned on for the advert page; UTF-8 is only the fallback
		// for pages that declare no encoding.
		advertWebView.getSettings().setJavaScriptEnabled(true);
		advertWebView.getSettings().setAllowFileAccess(true);
		advertWebView.getSettings().setDefaultTextEncodingName("utf-8");

		// Runs after the title view and WebView are bound, because it writes the title and starts
		// the load.
		loadAdvertUrl();
	}

	/**
	 * Closes the screen when there is no advert to show (SeeAdvertListItemView can pass a null
	 * second advert) or no network.
	 */
	private void loadAdvertUrl() {
		// A missing advert or an empty picture URL closes the screen before any result is set, so
		// the caller receives RESULT_CANCELED.
		if (mAdvertInfo == null || mAdvertInfo.getPicurl() == null || mAdvertInfo.getPicurl().equals("")) {
			finish();
			return;
		}
		if (mAdvertInfo.getTitle() != null) {
			titleTV.setText(mAdvertInfo.getTitle());
		}
		// Without a network the prompt screen is opened and this one closes, again before any
		// result code is set.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			PromptUtil.startPromptActivity(this, getString(R.string.no_network));
			finish();
			return;
		}
		advertWebView.loadUrl(mAdvertInfo.getPicurl());
	}

	WebViewClient wvClient = new CustomWebViewClient(this) {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("shouldOverrideUrlLoading_1", url);
			// A URL that CustomWebViewClient does not handle itself is loaded into this same
			// WebView; returning true in both cases keeps the system from opening it elsewhere.
			if (!super.shouldOverrideUrlLoading(view, url))
				view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("onPageFinished_1", url);
			// onPageFinished fires for every page, including redirects and links followed later,
			// so the same result code may be set several times.
			if (gifUtil.isRunning()) {
				gifUtil.stopLoading();
			}
			// 广告已显示，返回看广告的结果码
			setResult(EarnAidouActivity.GET_AIDOU_BY_ADVERT_RESULT_CODE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("onPageStarted_1", url);
			// The isRunning check keeps a second page start, such as a redirect, from starting the
			// animation again.
			if (!gifUtil.isRunning()) {
				gifUtil.startLoading();
			}
			super.onPageStarted(view, url, favicon);
		}
	};

	/**
	 * Adds nothing to the default progress handling of WebChromeClient.
	 */
	WebChromeClient wcClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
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
