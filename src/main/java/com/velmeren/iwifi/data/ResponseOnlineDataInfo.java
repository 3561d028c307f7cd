/*
 * Holds the daily online-time limit from the server, exposed to Gson and Serializable.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ResponseOnlineDataInfo implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** Android 今日最大在线时间, -1时不限制 */
	@Expose
	private int uofflinetimes;

	/**
	 * Returns the raw value; the -1 case is not handled here, so callers must check for it
	 * themselves.
	 */
	public int getUofflinetimes() {
		return uofflinetimes;
	}

	public void setUofflinetimes(int uofflinetimes) {
		this.uofflinetimes = uofflinetimes;
	}
}
