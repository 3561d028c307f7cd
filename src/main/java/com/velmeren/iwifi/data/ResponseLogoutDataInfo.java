/*
 * Holds the logout URL returned by the server, exposed to Gson and Serializable.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ResponseLogoutDataInfo implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 注销URL */
	@Expose
	private String logouturl;

	/**
	 * Returns null if no logouturl was ever set or mapped.
	 */
	public String getLogouturl() {
		return logouturl;
	}

	public void setLogouturl(String logouturl) {
		this.logouturl = logouturl;
	}
}
