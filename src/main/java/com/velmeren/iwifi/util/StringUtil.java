/*
 * Compares dotted version strings numerically, part by part.
 */
package com.velmeren.iwifi.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 版本号比较：按 "." 分段逐段比较数字，ver1 大于 ver2 返回 true。
	 * 缺少的段按 0 计，每段只取开头的数字（"4.4.2" 大于 "2.1"，"2.1" 不大于 "2.1.0"）
	 */
	public static boolean isGreaterThan(String ver1, String ver2) {
		String[] parts1 = ver1.split("\\.");
		String[] parts2 = ver2.split("\\.");
		int count = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < count; i++) {
			long n1 = i < parts1.length ? leadingNumber(parts1[i]) : 0;
			long n2 = i < parts2.length ? leadingNumber(parts2[i]) : 0;
			// The first differing part decides the result. Equal versions fall through to false.
			if (n1 != n2) {
				return n1 > n2;
			}
		}
		return false;
	}

	/** 取字符串开头的数字，没有数字时为 0 */
	private static long leadingNumber(String part) {
		long n = 0;
		for (int i = 0; i < part.length(); i++) {
			char c = part.charAt(i);
			// Reading stops at the first non-digit, so "12rc" gives 12 and "beta" gives 0.
			if (c < '0' || c > '9') {
				break;
			}
			n = n * 10 + (c - '0');
		}
		return n;
	}
}
