/*
 * Carries one app exchange record priced in aidou. Every field is exposed to Gson, and the fields
 * and accessors match ExchangeableInfo one for one.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 爱豆换取应用的信息，类
 * 
 */
public class ExchangeAidouInfo implements Serializable {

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
	 * Returns the stored addtime value unchanged; no unit conversion or formatting happens here.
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
