/*
 * Describes one purchasable aidou package: an id, a price kept as a String, the base aidou amount
 * and an extra bonus, where 0 means none. Unlike the response types it has setters, so instances
 * can also be built or edited locally.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 购买爱豆的商品数据<br/>
 * Expose 数据表示要进行序列化
 */
public class GoodInfo implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 商品id */
	@Expose
	private long id;

	/** 价格（元） */
	@Expose
	private String money;

	/** 可得爱豆 */
	@Expose
	private long aidou;

	/** 额外赠送爱豆，0表示不赠送 */
	@Expose
	private long extra;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public long getAidou() {
		return aidou;
	}

	public void setAidou(long aidou) {
		this.aidou = aidou;
	}

	public long getExtra() {
		return extra;
	}

	public void setExtra(long extra) {
		this.extra = extra;
	}
}
