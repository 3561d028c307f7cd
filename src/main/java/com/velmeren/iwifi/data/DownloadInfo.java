/*
 * Carries the data needed to download one recommended app. It has the same server fields as
 * AppRecommendInfo, but without the package name and icon, and every field is exposed to Gson. The
 * class is Serializable, so the whole object can be passed along.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 下载info[图片路径，文件地址，爱豆的数值(大小)]
 * 
 */
public class DownloadInfo implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 推荐数据 id */
	@Expose
	private long recid;

	/** 应用类型 */
	@Expose
	private String rectype;

	/** 名称 */
	@Expose
	private String recname;

	/** 图片URL */
	@Expose
	private String picurl;

	/** 描述 */
	@Expose
	private String des;

	/** 对应的URL */
	@Expose
	private String recurl;

	/** 应用对应的爱豆 */
	@Expose
	private int aidou;

	/**
	 * The recid is a long here, matching Configuration.downloadingRecid. An int recid from
	 * AppRecommendInfo widens without loss, while the reverse direction would need a cast.
	 */
	public long getRecid() {
		return recid;
	}

	public void setRecid(long recid) {
		this.recid = recid;
	}

	public String getRectype() {
		return rectype;
	}

	public void setRectype(String rectype) {
		this.rectype = rectype;
	}

	public String getRecname() {
		return recname;
	}

	public void setRecname(String recname) {
		this.recname = recname;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getRecurl() {
		return recurl;
	}

	public void setRecurl(String recurl) {
		this.recurl = recurl;
	}

	public int getAidou() {
		return aidou;
	}

	public void setAidou(int aidou) {
		this.aidou = aidou;
	}

}
