/*
 * Response to an app download report. It holds a DownloadInfo as data beside the inherited code
 * and message, and data stays null if absent.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

/**
 * 应用下载上报结果<br/>
 * 接口返回的 JSON：{"code":int,"message":String,"data":…}
 */
public class ResponseDownloadInfo extends ResponseSimpleInfo {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回数据 */
	@Expose
	private DownloadInfo data;

	public DownloadInfo getData() {
		return data;
	}
}
