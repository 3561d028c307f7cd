/*
 * Shows a purchase page in a WebView, built from the stored API base URL plus the user's id and
 * token, the gid extra and an optional othermobile extra. When othermobile is non-empty,
 * getUserInfo first checks that number against getInfo.api on a background thread, and loadBuyUrl
 * runs only after a reply with code 200. The WebView client catches navigations that start with
 * loginInfoPrefix and treats the rest of the URL as a JSON login payload. It accepts that payload
 * only while the current page's host matches the API host. The loading animation starts when a
 * page or the background request starts, and stops when it ends.
 */
package com.velmeren.iwifi;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.ResponseUserInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.widget.CustomWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.Executors;

@SuppressLint("SetJavaScriptEnabled")
public class AlipayActivity extends AbstractTemplateActivity {

	private WebView loginWebView;
	private TextView titleTV;
	private ImageView backBtn;
	private UserInfo mUserInfo;
	private LoadingGifUtil gifUtil;
	private String othermobile;
	private long gid;
	/**
	 * Navigations whose URL begins with this prefix carry URL-encoded JSON after it instead of a
	 * page address; shouldOverrideUrlLoading cuts off exactly this prefix's length before
	 * decoding.
	 */
	private String loginInfoPrefix = "iwifi-jscall:;;;;callClient:;;;;";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_webview);
		
		gifUtil = new LoadingGifUtil(this);
		
		loginWebView = (WebView)findViewById(R.id.bug_aidou_wv);
		titleTV = (TextView)findViewById(R.id.title_tv);
		titleTV.setText(R.string.buy_aidou_label);
		
		backBtn = (ImageView)findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlipayActivity.this.finish();
			}
		});
		
		loginWebView.setWebViewClient(wvClient);
		loginWebView.setWebChromeClient(wcClient);
		loginWebView.getSettings().setJavaScriptEnabled(true);
		loginWebView.getSettings().setDefaultTextEncodingName("utf-8");
		loginWebView.getSettings().setAllowFileAccess(true);

		othermobile = getIntent().getStringExtra("othermobile");
		// When the extra is absent, gid is -1, and that -1 goes into the buy URL unchanged.
		gid = getIntent().getLongExtra("gid", -1);
		
		mUserInfo = UserUtil.getUserInfo(this);
		// Both paths need the stored user's id or token, so without a stored user nothing is
		// loaded.
		if(mUserInfo != null){
			// A non-empty othermobile means the purchase is for another number, so it is validated
			// first; getUserInfo calls loadBuyUrl only on a 200 reply.
			if(othermobile != null && !othermobile.equals("")){
				getUserInfo(mUserInfo.getToken());
			}else{
				loadBuyUrl();
			}
		}
	}
	
	/**
	 * Without network, shows the prompt screen and closes this activity; otherwise appends the buy
	 * endpoint and query to the stored base URL and loads it.
	 */
	private void loadBuyUrl(){
		if(!NetworkUtil.isNetworkAvailable(this)){
			PromptUtil.startPromptActivity(this, getString(R.string.buy_aidou_label));
			finish();
		}else{
			String url = UserUtil.getApiUrl(this);
			// A missing or empty base URL skips loading entirely; the length check also keeps the
			// last-character substring in range.
			if(url != null && url.length() >= 1){
				// Whether the base ends in a slash decides if "app/user/buy.api" or
				// "/app/user/buy.api" is appended, so exactly one slash separates them.
				if(url.substring(url.length() -1, url.length()).equals("/")){
					url = url + "app/user/buy.api";
				}else{
					url = url + "/app/user/buy.api";
				}
				url = url + "?uid=" + mUserInfo.getId() + "&token=" + mUserInfo.getToken() + "&gid=" + gid + "&source=app&stype=android";
				if(othermobile != null && !othermobile.equals("")){
					url = url + "&othermobile=" + othermobile;
				}
				loginWebView.loadUrl(url);
				// The static refresh flag is raised as soon as the load is requested, not when the
				// page finishes.
				Configuration.isRefreshUserInfo = true;
			}
		}
	}

	/**
	 * Compares only the hosts, ignoring case, of the stored API URL and the page now shown; it
	 * returns false if either URL is null or the API URL has no host. Scheme, port and path are
	 * not compared.
	 */
	private boolean isApiServerPage(WebView view){
		String apiUrl = UserUtil.getApiUrl(this);
		String pageUrl = view.getUrl();
		if(apiUrl == null || pageUrl == null){
			return false;
		}
		String apiHost = Uri.parse(apiUrl).getHost();
		return apiHost != null && apiHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
	}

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
	
	/**
	 * The parent client is asked first, and this one acts only when the parent declines; true is
	 * returned on every path, so the WebView never handles the URL itself.
	 */
	WebViewClient wvClient = new CustomWebViewClient(this){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Splitting at the first '?' keeps the query string, which carries uid and token, out
			// of the log.
			Log.e("shouldOverrideUrlLoading_1", url.split("\\?")[0]);
			if(!super.shouldOverrideUrlLoading(view, url)){
				if(url.startsWith(loginInfoPrefix)){
					// A callback that arrives while a page from another host is shown is consumed
					// and ignored.
					if(!isApiServerPage(view)){
						return true;
					}
					String jsonStr = url.substring(loginInfoPrefix.length());
					try {
						// If decoding throws, jsonStr keeps its raw, undecoded value and is parsed
						// as it is.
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
					
					// A parse failure leaves info null and ends in the failure toast, the same as
					// a code other than 200; on success, gifUtil is also handed to the network
					// refresh.
					if(info != null && info.getCode() == 200){
						UserUtil.saveApiUrl(AlipayActivity.this, info.getApiurl());
						UserUtil.saveWireless(AlipayActivity.this, info.getWireless());
						UserUtil.getUserInfoFromNetwork(AlipayActivity.this, info.getUid(), info.getToken(), UserUtil.UPDATE_USER_INFO_TYPE, gifUtil);
					}else{
						Toast.makeText(AlipayActivity.this, getString(R.string.getuserinfo_fail), Toast.LENGTH_LONG).show();
					}
				}else{
					// Ordinary links are loaded again in this same WebView.
					view.loadUrl(url);
				}
			}
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("onPageFinished_1", url.split("\\?")[0]);
			// The isRunning checks keep the animation from being stopped or started twice when
			// page events and the background request overlap.
			if(gifUtil.isRunning()){
				gifUtil.stopLoading();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("onPageStarted_1", url.split("\\?")[0]);
			if(!gifUtil.isRunning()){
				gifUtil.startLoading();
			}
			super.onPageStarted(view, url, favicon);
		}
	};
	
	WebChromeClient wcClient = new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	/**
	 * Posts othermobile and the token to getInfo.api on a newly created cached thread pool, parses
	 * the JSON into ResponseUserInfo, and on the UI thread turns the reply code into loadBuyUrl or
	 * a toast.
	 */
	private void getUserInfo(final String token) {
		if(!NetworkUtil.isNetworkAvailable(this)){
			PromptUtil.startPromptActivity(this, getString(R.string.buy_aidou_label));
			finish();
		}else{
			if(!gifUtil.isRunning()){
				gifUtil.startLoading();
			}
			new AsyncTask<Object, Integer, ResponseUserInfo>(){
				@Override
				protected ResponseUserInfo doInBackground(Object... arg0) {
					ResponseUserInfo info = null;
					HttpUtil httpUtil = new HttpUtil();
					String url = UserUtil.getApiUrl(AlipayActivity.this);
					if(url != null && url.length() >= 1){
						if(url.substring(url.length() -1, url.length()).equals("/")){
							url = url + "app/user/getInfo.api";
						}else{
							url = url + "/app/user/getInfo.api";
						}
						url = url + "?mobile=" + othermobile + "&token=" + token;
						ResponseInfo resInfo = httpUtil.httpClientPostReturnJson(AlipayActivity.this, url);
						// An HTTP status other than 200, a null body or unparseable JSON all leave
						// info null, and that shows the load_error toast.
						if(resInfo.getResponseCode() == 200){
							String returnStr = resInfo.getResponseStr();
							if(returnStr != null){
								Gson gson = GsonUtil.getGsonInstance();
								try {
									info = gson.fromJson(returnStr, ResponseUserInfo.class);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								} catch (JsonParseException e) {
									e.printStackTrace();
								}
							}
						}
					}
					return info;
				}
				@Override
				protected void onPostExecute(ResponseUserInfo result) {
					if(gifUtil.isRunning()){
						gifUtil.stopLoading();
					}
					if(result != null){
						// Codes 404, 405, 400 and 500 each map to a fixed message; any other code
						// shows the server's message, and appending "" turns a null message into
						// the text "null".
						if(result.getCode() == 200){
							loadBuyUrl();
						}else if(result.getCode() == 404){
							Toast.makeText(AlipayActivity.this, getString(R.string.token_error), Toast.LENGTH_LONG).show();
						}else if(result.getCode() == 405){
							Toast.makeText(AlipayActivity.this, getString(R.string.mobile_error), Toast.LENGTH_LONG).show();
						}else if(result.getCode() == 400){
							Toast.makeText(AlipayActivity.this, getString(R.string.param_error), Toast.LENGTH_LONG).show();
						}else if(result.getCode() == 500){
							Toast.makeText(AlipayActivity.this, getString(R.string.system_error), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(AlipayActivity.this, result.getMessage()+"", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(AlipayActivity.this, getString(R.string.load_error), Toast.LENGTH_LONG).show();
					}
					super.onPostExecute(result);
				}
			}.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
}
