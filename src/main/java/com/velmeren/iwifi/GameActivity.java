/*
 * Shows the server's game page in a WebView and passes the stored user's uid and token in the
 * query when a user exists. Its WebViewClient starts the loading animation when a page starts and
 * stops it when a page finishes. It loads in place any URL that the CustomWebViewClient base does
 * not handle. Requesting the page sets Configuration.isRefreshUserInfo, which
 * ExchangeAidouActivity reads on resume. Both the back key and the back icon go through
 * backProcess, which reports a result to the caller only after more than six seconds on the page.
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

public class GameActivity extends AbstractTemplateActivity 
{
	private TextView titleTV;
	private ImageView backBtn;
	private LoadingGifUtil gifUtil;
	private WebView loginWebView;
	private long startTime;
    private long endTime;
    private static SideActivity instance;
    public static SideActivity getInstance() {
		return instance;
	}
    WebViewClient wvClient = new CustomWebViewClient(this)
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Logs only the part before '?', so uid and token stay out of the log.
			Log.e("shouldOverrideUrlLoading_1",url.split("\\?")[0]);
			// The base class decides first. When it returns false the URL is loaded in this same
			// WebView, and returning true stops the WebView from handling the navigation itself.
			if(!super.shouldOverrideUrlLoading(view, url))
			{
				view.loadUrl(url);
			}
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			Log.e("onPageFinished_1",url.split("\\?")[0]);
			if(gifUtil.isRunning())
			{
				gifUtil.stopLoading();
			}
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			Log.e("onPageStarted_1",url.split("\\?")[0]);
			if(!gifUtil.isRunning())
			{
				gifUtil.startLoading();
			}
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
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_webview);
		// Start time for the time-on-page check in backProcess.
		startTime = System.currentTimeMillis();
		gifUtil = new LoadingGifUtil(this);
		loginWebView = (WebView)findViewById(R.id.game_wv);
		titleTV = (TextView)findViewById(R.id.title_tv);
		titleTV.setText(R.string.earn_aidou_game);
		backBtn = (ImageView)findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				backProcess();
			}
		});
		loginWebView.setWebViewClient(wvClient);
		loginWebView.setWebChromeClient(wcClient);
		loginWebView.getSettings().setJavaScriptEnabled(true);
		loginWebView.getSettings().setAllowFileAccess(true);
		loginWebView.getSettings().setDefaultTextEncodingName("utf-8");
        loadGameUrl();
	}
    
    private void loadGameUrl()
    {
    	if(!NetworkUtil.isNetworkAvailable(this))
		{
			PromptUtil.startPromptActivity(this, getString(R.string.earn_aidou_game));
			finish();
			return;
		}
    	UserInfo mUserInfo = UserUtil.getUserInfo(this);
    	String url = Configuration.prefix;
    	// With a null or empty prefix nothing is loaded, the WebView stays blank and the refresh
    	// flag is not set.
    	if(url != null && url.length() >= 1)
    	{
	    	if(url.substring(url.length() - 1, url.length()).equals("/"))
			{
				url += "app/sys/game.jhtml";
			}
			else
			{
				url += "/app/sys/game.jhtml";
			}
			if(mUserInfo == null)
			{
				url += "?source=app&stype=android";
			}
			else
			{
				url += "?uid=" + mUserInfo.getId() + "&token="+ mUserInfo.getToken() + "&source=app&stype=android";
			}
			// Both branches above append a query, so indexOf('?') always finds one here.
			Log.e("url",url.substring(0, url.indexOf('?')));
			loginWebView.loadUrl(url);
			// Set as soon as the game page is requested, so the next resume of
			// ExchangeAidouActivity fetches user info again.
			Configuration.isRefreshUserInfo = true;
    	}
    }

    @Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed and sent to backProcess, so the WebView's own history is not
		// walked back.
		boolean isDown = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			isDown = true;
			backProcess();
		}
		else
		{
			isDown = super.onKeyDown(keyCode, event);
		}
		
		return isDown;
	}
	
	private void backProcess()
	{
		endTime = System.currentTimeMillis();
		// Uses elapsed time since onCreate. Leaving after 7000 ms sets
		// GET_AIDOU_BY_GAME_RESULT_CODE. Leaving after 5000 ms finishes with no result set, so the
		// caller gets the default canceled result.
		if(endTime - startTime > 6*1000)
		{
			setResult(EarnAidouActivity.GET_AIDOU_BY_GAME_RESULT_CODE);
		}
		finish();
	}
}
