/*
 * Push message response that nests a ResponsePushDataMsg in data. Check the inherited code and
 * that data is non-null before building a notification.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

/**
 * 推送消息<br/>
 * 接口返回的 JSON：{"code":int,"message":String,"data":…}
 */
public class ResponsePushMsg extends ResponseSimpleInfo {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回数据 */
	@Expose
	private ResponsePushDataMsg data;

	public ResponsePushDataMsg getData() {
		return data;
	}
}
