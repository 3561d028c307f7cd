/*
 * Shows the reader web page in a WebView with JavaScript and file access enabled, and reports back
 * to the caller whether the user stayed long enough. onCreate records the start time, wires the
 * back button and WebView clients, then calls loadReadUrl, which builds the URL from
 * Configuration.prefix and the stored user. The WebView client keeps every navigation inside this
 * WebView and shows a loading animation from page start to page finish. Both the back key and the
 * back button go through backProcess, which decides the result code.
 */
package com.velmeren.iwifi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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

/**
 * 阅读页面
 * 
 */
public class ReadActivity extends AbstractTemplateActivity {
	private static SideActivity instance;
	private WebView loginWebView;
	private ImageView backBtn;
	private TextView titleTV;
	private long startTime;
	private long endTime;
	private LoadingGifUtil gifUtil;
	
	public static SideActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_webview);
		// Start of the stay measured by backProcess; it is taken in onCreate, so it includes page
		// load time and is not reset by onResume.
		startTime = System.currentTimeMillis();
		
		gifUtil = new LoadingGifUtil(this);
		loginWebView = (WebView) findViewById(R.id.read_wv);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.earn_aidou_read);
		backBtn = (ImageView) findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backProcess();
			}
		});


		loginWebView.setWebViewClient(wvClient);
		loginWebView.setWebChromeClient(wcClient);
		
		loginWebView.getSettings().setJavaScriptEnabled(true);
		loginWebView.getSettings().setAllowFileAccess(true);
		loginWebView.getSettings().setDefaultTextEncodingName("utf-8");

		loadReadUrl();

	}

	private void loadReadUrl() {
		// Without a network the prompt screen is shown and this activity finishes before any URL
		// is loaded.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			PromptUtil.startPromptActivity(this,getString(R.string.earn_aidou_read));
			finish();
		} else {
			UserInfo mUserInfo = UserUtil.getUserInfo(ReadActivity.this);
			String url = Configuration.prefix;
			if (url != null && url.length() >= 1) {
				if (url.substring(url.length() - 1, url.length()).equals("/")) {
					url = url + "app/sys/reader.jhtml";
				} else {
					url = url + "/app/sys/reader.jhtml";
				}

				// A logged-out user still gets the page with only the source parameters; for a
				// logged-in user, uid and token come first.
				if (mUserInfo == null) {
					url = url + "?source=app&stype=android";
				} else {
					url = url + "?uid=" + mUserInfo.getId() + "&token="
							+ mUserInfo.getToken()+"&source=app&stype=android";
				}
				// Every URL built here contains '?', so this logs only the part before the query
				// and keeps uid and token out of the log.
				Log.e("url",url.substring(0, url.indexOf('?')));
				loginWebView.loadUrl(url);
				Configuration.isRefreshUserInfo = true;
			}
		}
	}
	
	WebViewClient wvClient = new CustomWebViewClient(this){
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("shouldOverrideUrlLoading_1",url.split("\\?")[0]);
			// Returning true in both branches means no link leaves this WebView: if
			// CustomWebViewClient does not handle the URL, it is loaded here.
			if (super.shouldOverrideUrlLoading(view, url)) {
				return true;
            } else {
                view.loadUrl(url);
                return true;
            }
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("onPageFinished_1",url.split("\\?")[0]);
			// The isRunning checks keep repeated start or finish callbacks, such as from
			// redirects, from starting or stopping the animation twice.
			if (gifUtil.isRunning()) {
				gifUtil.stopLoading();
			}
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("onPageStarted_1",url.split("\\?")[0]);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is taken over entirely, so it closes the activity through backProcess
		// instead of going back in WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backProcess();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 返回时，停留超过6秒则设置结果码2
	 */
	private void backProcess(){
		endTime = System.currentTimeMillis();
		// The stay must be strictly more than 6000 ms. Leaving after 7000 ms sets
		// GET_AIDOU_BY_READ_RESULT_CODE, while leaving after 5000 ms or exactly 6000 ms finishes
		// without setting a result.
		if(endTime-startTime>6000){
			setResult(EarnAidouActivity.GET_AIDOU_BY_READ_RESULT_CODE);
		}
		finish();
	}
}
