/*
 * Single-field region record that Gson fills with a province name. It has no setter, so the value
 * comes only from JSON.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 地区数据（省份）<br/>
 * Expose 数据表示要进行序列化
 */
public class LocationInfo implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 省份 */
	@Expose
	private String province;

	public String getProvince() {
		return province;
	}
}
