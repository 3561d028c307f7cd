/*
 * Pairs an integer response code with its message for one network request. Unlike the data
 * classes, it is neither Serializable nor annotated for Gson.
 */
package com.velmeren.iwifi.data;

/**
 * 网络请求返回数据响应码
 * 
 */
public class ResponseInfo {

	/** 接口返回的错误码 */
	private int responseCode;

	/** 接口返回的错误消息 */
	private String responseStr;

	public String getResponseStr() {
		return responseStr;
	}

	/**
	 * The parameter respondStr is stored into the field responseStr.
	 */
	public void setResponseStr(String respondStr) {
		this.responseStr = respondStr;
	}

	public int getResponseCode() {

		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

}
