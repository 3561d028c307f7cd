/*
 * Receives the outcome of the RecordsTask that CoreService starts on creation. On success it
 * deletes all rows of the "log" and "login" tables from the local database. On failure it logs the
 * reply message from the result, if there is one.
 */
package com.welravia.wifiapp.service;

import android.content.Context;

import com.welravia.wifiapp.communiction.RecordsResult;
import com.welravia.wifiapp.communiction.TaskCallback;
import com.welravia.wifiapp.db.DbAdapter;
import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.Logger;

final class UploadCallback implements TaskCallback {
	final CoreService service;
	private final Context context;

	UploadCallback(CoreService service, Context context) {
		this.service = service;
		this.context = context;
	}

	@Override
	public final void onSuccess(Object obj) {
		Logger.debug("上报SDK操作日志和登陆信息成功...");
		Logger.debug("删除数据库中已有的操作日志和登陆信息记录");
		try {
			DbAdapter dbAdapter = DbAdapter.getInstance(context);
			// If open() throws FFCSException, the error is logged and the rows stay in the
			// database.
			dbAdapter.open();
			dbAdapter.delete("log");
			dbAdapter.delete("login");
			dbAdapter.close();
		} catch (FFCSException e) {
			Logger.error("数据库打开失败：" + e.getMessage());
		}
	}

	@Override
	public final void onFailure(Object obj) {
		// Assumes onFailure always receives a RecordsResult; any other object throws
		// ClassCastException.
		RecordsResult result = (RecordsResult) obj;
		String errorMessage = result.getReplyMsg();
		if (errorMessage!=null && errorMessage.length()>0){
			Logger.error(result.getReplyMsg());
		}
	}

	@Override
	public final void onEmpty() {

	}
}
