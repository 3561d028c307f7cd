/*
 * Routes WebView requests. http or https resources whose path ends in .apk, in any letter case,
 * are handed to an ACTION_VIEW intent. tel: links open the dialer, and everything else gets the
 * default WebViewClient handling.
 */
package com.velmeren.iwifi.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
	private Context ctx;
	
	public CustomWebViewClient(Context ctx) {
	    this.ctx = ctx;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String path = uri.getPath();
		if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& path != null && path.toLowerCase().endsWith(".apk")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ctx.startActivity(intent);
		} else {
			super.onLoadResource(view, url);
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result;
		Uri uri = Uri.parse(url);
		if ("tel".equalsIgnoreCase(uri.getScheme())) {
			ctx.startActivity(new Intent(Intent.ACTION_DIAL, uri));
			// Returning true stops the WebView from trying to load the tel: URL itself.
			result = true;
		} else {
			result = super.shouldOverrideUrlLoading(view, url);
		}
		return result;
	}
}
