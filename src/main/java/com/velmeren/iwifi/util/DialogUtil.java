/*
 * Builds an indeterminate ProgressDialog with the given message. Showing it, cancel behaviour and
 * dismissal are left to the caller.
 */
package com.velmeren.iwifi.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 对话框工具类
 */
public class DialogUtil {

	/** 创建带提示文字的进度对话框，由调用者 show() */
	public static ProgressDialog getProgressDialog(String msg, Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(msg);
		return progressDialog;
	}
}
