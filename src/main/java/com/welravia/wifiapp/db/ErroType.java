package com.welravia.wifiapp.db;

/**
 * Each constant pairs a numeric code with a Chinese message. Only the message has a getter, so the
 * code cannot be read outside this enum.
 */
public enum ErroType {
	EXPT_PARAMETER_NONEMPTY(0, "参数可选不为空"), // 参数可选不为空
	EXPT_PARAMETER_MUST_BE_ASSIGNED(1, "参数必选可为空"), // 参数必选可为空
	EXPT_PARAMETER_UNKNOWN_VALIDATOR(2, "未知验证方式"), // 未知验证方式
	EXPT_TIME_FORMAT_ERROR(3, "时间格式异常"), // 时间格式异常
	EXPT_DATE_FORMAT_ERROR(4, "日期格式异常"), // 日期格式异常
	EXPT_IP_FORMAT_ERROR(5, "IP格式转换错误"), // IP格式转换错误
	EXPT_INT_FORMAT_ERROR(6, "字符串转化为整数格式转换错误"), // 字符串转化为整数格式转换错误
	/**
	 * DbAdapter.open throws this when the helper hands back no database.
	 */
	EXPT_DATABASE_OPEN_ERROR(7, "数据库打开错误！"), // 数据库打开错误
	EXPT_DOUBLE_FORMAT_ERROR(8, "字符串转化为双精度格式转换错误"), // 字符串转化为双精度格式转换错误
	EXPT_FLOAT_FORMAT_ERROR(9, "字符串转化为单精度格式转换错误"), // 字符串转化为单精度格式转换错误
	EXPT_LONG_FORMAT_ERROR(10, "字符串转化为长整型格式转换错误"), // 字符串转化为长整型格式转换错误
	EXPT_UPDATE_ERROR(11, "更新数据库失败"), // 更新数据库失败
	EXP_INSERT_ERROR(12, "插入数据库失败"), // 插入数据库失败
	EXPT_DECRYPT_ERROR(13, "解密失败"), EXPT_COMMONACCOUNT_FORMAT_ERROR(14, "公共账号格式错误");

	// 成员变量
	private final int code;
	private final String message;

	// 构造函数
	private ErroType(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public final String getMessage() {
		return message;
	}
}
