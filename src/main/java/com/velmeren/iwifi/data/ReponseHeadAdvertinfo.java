/*
 * Wraps a single AdvertInfo in data and inherits code and message. data stays null when the JSON
 * omits it.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

/**
 * 头部广告<br/>
 * 接口返回的 JSON：{"code":int,"message":String,"data":…}
 */
public class ReponseHeadAdvertinfo extends ResponseSimpleInfo {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回数据 */
	@Expose
	private AdvertInfo data;

	public AdvertInfo getData() {
		return data;
	}
}
