/*
 * Carries one app that can be exchanged for aidou. Its fields are exposed to Gson and mirror
 * ExchangeAidouInfo exactly.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 可兑换应用的数据
 * 
 */
public class ExchangeableInfo implements Serializable {
	

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 应用id */
	@Expose
	private long id;

	/** 应用对应的爱豆值 */
	@Expose
	private int aidou;

	/** 应用添加时间，时间戳 */
	@Expose
	private long addtime;

	/** 应用对应的描述 */
	@Expose
	private String des;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getAidou() {
		return aidou;
	}

	public void setAidou(int aidou) {
		this.aidou = aidou;
	}

	/**
	 * Returns the timestamp exactly as it was received, without converting it.
	 */
	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
