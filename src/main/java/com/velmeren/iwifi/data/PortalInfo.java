/*
 * Plain mutable holder for the first form on a portal page: its method, its action address and
 * postData already joined as name=value pairs separated by ampersands.
 */
package com.velmeren.iwifi.data;

/**
 * Portal 页面中第一个表单的信息：提交方式、提交地址和 "name=value&..." 形式的提交数据
 */
public class PortalInfo {

	/** 表单提交方式 */
	private String method;

	/** 表单提交地址 */
	private String action;

	/** 表单提交数据 */
	private String postData;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}
}
