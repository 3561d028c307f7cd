package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 签到结果，505表示今天已签到<br/>
 * 接口返回的 JSON：{"code":int,"message":String}
 */
public class ResponseSignInfo implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回码：200成功，404 token错误，400参数错误，500系统错误 */
	@Expose
	private int code;

	/** 返回消息 */
	@Expose
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
