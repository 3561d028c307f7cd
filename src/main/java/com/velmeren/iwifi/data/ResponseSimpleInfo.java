/*
 * Base for every response wrapper: code and message are the fields all API replies share, and
 * subclasses add a typed data field. Both fields carry Expose so the shared Gson instance includes
 * them.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 只带返回码和消息的接口结果，也是带数据的各接口结果的父类<br/>
 * 接口返回的 JSON：{"code":int,"message":String}
 */
public class ResponseSimpleInfo implements Serializable {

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
