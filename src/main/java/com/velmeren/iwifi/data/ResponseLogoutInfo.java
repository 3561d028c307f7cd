/*
 * Logout response with a ResponseLogoutDataInfo as data. responseCode is transient and has no
 * Expose annotation, so Gson neither reads nor writes it. It is set separately from the HTTP
 * status of the logout request.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

/**
 * 注销结果<br/>
 * 接口返回的 JSON：{"code":int,"message":String,"data":…}
 */
public class ResponseLogoutInfo extends ResponseSimpleInfo {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回数据 */
	@Expose
	private ResponseLogoutDataInfo data;

	/** logouturl 请求返回的 HTTP 状态码，不从 JSON 读取 */
	private transient int responseCode;

	public ResponseLogoutDataInfo getData() {
		return data;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
