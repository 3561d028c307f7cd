/*
 * Result of an online request. It holds a ResponseOnlineDataInfo as data next to the inherited
 * code and message.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

/**
 * Chinanet 上线结果<br/>
 * 接口返回的 JSON：{"code":int,"message":String,"data":…}
 */
public class ResponseOnlineInfo extends ResponseSimpleInfo {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回数据 */
	@Expose
	private ResponseOnlineDataInfo data;

	public ResponseOnlineDataInfo getData() {
		return data;
	}
}
