/*
 * Password-change response whose data is a UserInfo holding the new token. Check the inherited
 * code first: 406 means the old password was wrong.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

/**
 * 修改密码结果（data 带新 token），406表示原密码错误<br/>
 * 接口返回的 JSON：{"code":int,"message":String,"data":…}
 */
public class ResponseChangePasswordInfo extends ResponseSimpleInfo {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回数据 */
	@Expose
	private UserInfo data;

	public UserInfo getData() {
		return data;
	}
}
