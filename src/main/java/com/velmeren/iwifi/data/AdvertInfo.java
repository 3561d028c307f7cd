/*
 * Read-only advert record that Gson fills from the adid, title and picurl JSON keys. It has
 * getters only, so its values come from deserialization.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 广告数据<br/>
 * Expose 数据表示要进行序列化
 */
public class AdvertInfo implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 广告id */
	@Expose
	private long adid;

	/** 广告标题 */
	@Expose
	private String title;

	/** 广告图片URL */
	@Expose
	private String picurl;

	public long getAdid() {
		return adid;
	}

	public String getTitle() {
		return title;
	}

	public String getPicurl() {
		return picurl;
	}
}
