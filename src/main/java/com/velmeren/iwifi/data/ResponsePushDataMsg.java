/*
 * Payload of a push message, giving the title and description text used for the notification. Gson
 * fills both fields, and there are no setters.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 推送消息内容，用于通知栏的标题和描述
 */
public class ResponsePushDataMsg implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 消息标题 */
	@Expose
	private String title;

	/** 消息描述 */
	@Expose
	private String desc;

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}
}
