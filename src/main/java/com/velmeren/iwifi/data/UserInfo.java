/*
 * Holds the user's profile as exchanged with the server: identity, token, avatar, status, aidou
 * totals, and sign-in and connection counts. Every field carries @Expose, so a Gson instance
 * limited to exposed fields reads and writes all of them. The class is Serializable, so a whole
 * profile can be passed as a single object.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 存储用户信息的数据类<br/>
 * Expose 数据表示要进行序列化
 */
public class UserInfo implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 用户ID */
	@Expose
	private String id;

	/** 用户头像地址 */
	@Expose
	private String avatar;

	/** 用户状态 */
	@Expose
	private int status;

	/** 用户账号或手机号 */
	@Expose
	private String mobile;

	/** 用户token */
	@Expose
	private String token;

	/** 累积爱豆 */
	@Expose
	private int aidou;

	/** 今日爱豆 */
	@Expose
	private int todayaidou;

	/** 用户注册类型0->Android用户，1->IOS用户 */
	@Expose
	private int type;

	/** 用户兑换所用爱豆 */
	@Expose
	private int exchangeaidou;

	/** 用户签到天数 */
	@Expose
	private int toadytimes;

	/** 用户的连接次数 */
	@Expose
	private int conntimes;

	/** 爱豆用户名称 */
	@Expose
	private String username;

	public String getId() {
		return id;
	}

	/**
	 * The id is a String here, while ResponseGetSignDataInfo stores uid as a long, so comparing
	 * the two needs a conversion.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Replaces the token with no checks; a null or empty value is stored as given.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public int getAidou() {
		return aidou;
	}

	public void setAidou(int aidou) {
		this.aidou = aidou;
	}

	public int getTodayaidou() {
		return todayaidou;
	}

	public void setTodayaidou(int todayaidou) {
		this.todayaidou = todayaidou;
	}

	public int getType() {
		return type;
	}

	/**
	 * Stores the registration type with no check that it is one of the codes documented on the
	 * field.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getExchangeaidou() {
		return exchangeaidou;
	}

	/**
	 * Only records the value; nothing here updates aidou or todayaidou to match.
	 */
	public void setExchangeaidou(int exchangeaidou) {
		this.exchangeaidou = exchangeaidou;
	}

	public int getToadytimes() {
		return toadytimes;
	}

	public void setToadytimes(int toadytimes) {
		this.toadytimes = toadytimes;
	}

	public int getConntimes() {
		return conntimes;
	}

	/**
	 * Sets the connection count directly; the count is never incremented here.
	 */
	public void setConntimes(int conntimes) {
		this.conntimes = conntimes;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
