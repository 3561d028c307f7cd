/*
 * Names the two account kinds, common and distribution, and getCode gives each one's numeric code,
 * 0 or 1.
 */
package com.welravia.wifiapp.information;

public enum AccountType {

	COMMON_ACCOUNT(0, "公共账号"), //公共账号
	DISTRIBUTION_ACCOUNT(1, "分发账号");//分发账号

	// 成员变量
	private final int code;
	private final String label;

	// 构造函数
	private AccountType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public final int getCode() {
		return code;
	}

}
