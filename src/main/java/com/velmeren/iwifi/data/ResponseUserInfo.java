/*
 * User profile response carrying a UserInfo as data. Besides the shared codes, 405 reports an
 * invalid phone number.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

/**
 * 用户信息，405表示手机号错误<br/>
 * 接口返回的 JSON：{"code":int,"message":String,"data":…}
 */
public class ResponseUserInfo extends ResponseSimpleInfo {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回数据 */
	@Expose
	private UserInfo data;

	public UserInfo getData() {
		return data;
	}
}
