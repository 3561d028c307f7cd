/*
 * Formats and parses the app's two date layouts, creating a new SimpleDateFormat on each call. Any
 * parse failure, null input included, becomes an FFCSException that carries the input text.
 */
package com.welravia.wifiapp.util;

import com.welravia.wifiapp.db.ErroType;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
	/** 日志、登陆记录的时间格式；平台返回的日期也是这个格式 */
	public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/** 本地 app 表 time 列的格式（见 DbAdapter.insert） */
	public static final String TIMESTAMP_PATTERN = "yyyyMMddHHmmss";

	// 当前时间
	public static String now() {
		return new SimpleDateFormat(DATE_PATTERN).format(new Date());
	}

	// 解析平台返回的日期
	public static Date parseDate(String date) throws FFCSException {
		try {
			return new SimpleDateFormat(DATE_PATTERN).parse(date);
		} catch (Exception e) {
			throw new FFCSException(ErroType.EXPT_DATE_FORMAT_ERROR, date);
		}
	}

	// 解析 app 表中 yyyyMMddHHmmss 格式的时间
	public static Timestamp parseTimestamp(String time) throws FFCSException {
		try {
			// The parsed Date is converted through its millisecond value, so the Timestamp holds
			// whole seconds and zero nanos.
			return new Timestamp(new SimpleDateFormat(TIMESTAMP_PATTERN).parse(time).getTime());
		} catch (Exception e) {
			throw new FFCSException(ErroType.EXPT_TIME_FORMAT_ERROR, time);
		}
	}
}
