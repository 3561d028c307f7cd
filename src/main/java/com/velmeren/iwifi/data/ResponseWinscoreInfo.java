/*
 * Result of a score request with a ResponseWinscoreDataInfo as data. Code 201 marks a result that
 * is not shown to the user.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

/**
 * 捡豆/积分结果，201不提示<br/>
 * 接口返回的 JSON：{"code":int,"message":String,"data":…}
 */
public class ResponseWinscoreInfo extends ResponseSimpleInfo {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回数据 */
	@Expose
	private ResponseWinscoreDataInfo data;

	public ResponseWinscoreDataInfo getData() {
		return data;
	}
}
