/*
 * Saves one login record in the background. setLoginInfo must be called before execute.
 * doInBackground then fills the device fields of that AccessResultDto and inserts it into the
 * local login table, and onPostExecute logs whether the insert worked.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.welravia.wifiapp.db.DbAdapter;
import com.welravia.wifiapp.information.AccessResultDto;
import com.welravia.wifiapp.util.DateUtil;
import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.Logger;
import com.welravia.wifiapp.util.NetworkUtils;

/**
 * 描述：将账号的登陆次数统计保存到本地数据库的 login 表，待上报平台
 */
public final class SaveLoginTask extends AsyncTask {

	private Context context = null;
	private AccessResultDto loginInfo = null;

	public SaveLoginTask(Context c) {
		this.context = c;
	}

	public final void setLoginInfo(AccessResultDto loginInfo) {
		this.loginInfo = loginInfo;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return saveLogin();
	}

	@Override
	protected final void onPostExecute(Object result) {
		if ((Boolean) result) {
			Logger.debug("保存登陆信息成功");
		} else {
			Logger.debug("保存登陆信息失败");
		}
	}

	private Boolean saveLogin() {
		// Without login info nothing is saved and the task reports failure.
		if (loginInfo == null) {
			return false;
		}
		// mac、ip、model、app、time 列不能为空，与 Logger.saveLog 填写日志的方式相同
		loginInfo.setMac(NetworkUtils.getMacAddress(context));
		loginInfo.setIp(NetworkUtils.getIpAddress(context));
		loginInfo.setModel(Build.MODEL);
		loginInfo.setTime(DateUtil.now());
		// An app value that is already set is kept; otherwise the API key is looked up, and if
		// that lookup fails an empty string is stored rather than null.
		if (loginInfo.getApp() == null) {
			String app = "";
			try {
				app = NetworkUtils.getApiKey(context);
			} catch (FFCSException e) {
				e.printStackTrace();
			}
			loginInfo.setApp(app);
		}
		try {
			DbAdapter dbAdapter = DbAdapter.getInstance(context);
			dbAdapter.open();
			long row = dbAdapter.insert("login", loginInfo);
			dbAdapter.close();
			// A row id of -1 counts as failure; any other id counts as success.
			return row != -1;
		} catch (Exception e) {
			Logger.error("保存登陆信息失败：" + e.getMessage());
			return false;
		}
	}
}
