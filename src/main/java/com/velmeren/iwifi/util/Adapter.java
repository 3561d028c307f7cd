/*
 * Abstract base for advert page adapters. Subclasses supply the page count and a View for each
 * position, and may override getCheckedBg. The size helpers delegate to Configuration to convert
 * dp to pixels and to read the screen width.
 */
package com.velmeren.iwifi.util;

import android.content.Context;
import android.view.View;

import com.velmeren.iwifi.application.Configuration;

/**
 * 广告页适配器基类：页数、每页的View、选中背景，以及尺寸换算
 */
public abstract class Adapter {

	/** 页数 */
	public abstract int getCount();

	/** 对应位置的页 */
	public abstract View getPage(int position);

	/** 选中时的背景，默认没有 */
	public View getCheckedBg() {
		return null;
	}

	/** 根据屏幕的分辨率把 dp 转换为像素值 */
	public int getFixPx(Context context, int dp) {
		return Configuration.getFixPx(context, dp);
	}

	/** 屏幕宽度（像素），context 须为 Activity */
	public int getScreenWidth(Context context) {
		return Configuration.getScreenWidthPixels(context);
	}
}
