/*
 * Login data that Gson parses from the page callback JSON. That JSON has no code/message/data
 * wrapper, so this class declares its own code field (200 on success) instead of extending
 * ResponseSimpleInfo. It carries the API address, wireless type, uid and token.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 页面回调（iwifi-jscall）传回的用户登录信息，JSON 无外层包装<br/>
 * Expose 数据表示要进行序列化
 */
public class JsUserinfo implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回码，200成功 */
	@Expose
	private int code;

	/** 接口地址 */
	@Expose
	private String apiurl;

	/** 无线类型 */
	@Expose
	private int wireless;

	/** 用户id */
	@Expose
	private String uid;

	/** 用户token */
	@Expose
	private String token;

	public int getCode() {
		return code;
	}

	public String getApiurl() {
		return apiurl;
	}

	public int getWireless() {
		return wireless;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}
