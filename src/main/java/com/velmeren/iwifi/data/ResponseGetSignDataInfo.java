/*
 * Holds the server's sign-in data: the user id, the aidou amounts for today and tomorrow, and the
 * havesign flag. All of them are exposed to Gson.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ResponseGetSignDataInfo implements Serializable {

	
	private static final long serialVersionUID = 1L;

	/** 用户id */
	@Expose
	private long uid;

	/** 今天签到可获得爱豆 */
	@Expose
	private long todayaidou;

	/** 明天签到可获得爱豆 */
	@Expose
	private long tomorrowaidou;

	/** 是否需要签到 */
	@Expose
	private boolean havesign;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * The aidou amounts are longs here, while UserInfo keeps its aidou counts as ints, so copying
	 * between them needs a narrowing cast.
	 */
	public long getTodayaidou() {
		return todayaidou;
	}

	public void setTodayaidou(long todayaidou) {
		this.todayaidou = todayaidou;
	}

	public long getTomorrowaidou() {
		return tomorrowaidou;
	}

	public void setTomorrowaidou(long tomorrowaidou) {
		this.tomorrowaidou = tomorrowaidou;
	}

	/**
	 * The flag is returned as stored; when the field is missing from the data it keeps Java's
	 * default value of false.
	 */
	public boolean isHavesign() {
		return havesign;
	}

	public void setHavesign(boolean havesign) {
		this.havesign = havesign;
	}

}
