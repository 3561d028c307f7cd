package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 存储爱豆积分<br/>
 * Expose 数据表示要进行序列化
 * 
 * 
 */
public class ResponseWinscoreDataInfo implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 用户id */
	@Expose
	private String uid;

	/** 操作类型防止重复加积分: 0->签到，1->评论，2->连接wifi */
	@Expose
	private int action;

	/** 应用id或者wifi数据id或者评论数据id或主题id*/
	@Expose
	private String recid;

	/** 爱豆积分 */
	@Expose
	private int aidou;

}
