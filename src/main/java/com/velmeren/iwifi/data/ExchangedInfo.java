/*
 * Read-only record of one aidou income or expense entry, filled by Gson. A type of 2 means aidou
 * were gained, any other value means they were spent, and createTime is in epoch milliseconds.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 爱豆收支明细<br/>
 * Expose 数据表示要进行序列化
 */
public class ExchangedInfo implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 发生时间，毫秒时间戳 */
	@Expose
	private long createTime;

	/** 操作名称 */
	@Expose
	private String actionname;

	/** 类型：2->获得爱豆，其他->消耗爱豆 */
	@Expose
	private int type;

	/** 爱豆数 */
	@Expose
	private long aidou;

	public long getCreateTime() {
		return createTime;
	}

	public String getActionname() {
		return actionname;
	}

	public int getType() {
		return type;
	}

	public long getAidou() {
		return aidou;
	}
}
