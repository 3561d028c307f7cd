package com.velmeren.iwifi.data;

/**
 * 签到结果，505表示今天已签到<br/>
 * 接口返回的 JSON：{"code":int,"message":String}
 */
public class ResponseSignInfo extends ResponseSimpleInfo {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;
}
