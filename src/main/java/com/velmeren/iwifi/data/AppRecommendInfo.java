/*
 * Holds one recommended-app entry as sent by the server, together with an optionally loaded icon
 * kept as raw bytes. Every server field carries @Expose, so a Gson instance limited to exposed
 * fields maps them. The class is Serializable, so a whole entry can be handed over in one object.
 * The recid here is an int, while DownloadInfo keeps its recid as a long.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 应用推荐数据<br/>
 * Expose 数据表示要进行序列化
 */
public class AppRecommendInfo implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 应用推荐id */
	@Expose
	private int recid;

	/** 应用推荐类型 */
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
	
	/** 应用对应的包名 */
	@Expose
	private String packname;
	
	/** 应用加载出的图标 */
	private byte[] appRecommendIcon;

	public int getRecid() {
		return recid;
	}

	public void setRecid(int recid) {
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

	public byte[] getAppRecommendIcon() {
		return appRecommendIcon;
	}

	/**
	 * Stores the caller's array itself rather than a copy, so later changes to that array show
	 * through this object.
	 */
	public void setAppRecommendIcon(byte[] appRecommendIcon) {
		this.appRecommendIcon = appRecommendIcon;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}
}
