/*
 * Parses an incoming broadcast into a QihooIntegralInfo and logs it. For type 2 it passes "1", the
 * package name and the credit with "爱豆" stripped to WinscoreUtil.winscore; for example, a credit
 * of "30爱豆" is sent as "30".
 */
package com.velmeren.iwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamead.QihooIntegralInfo;
import com.velmeren.iwifi.util.WinscoreUtil;

public class QIntegralReceiver extends BroadcastReceiver {
	private static final String TAG = "QIntegralReceiver";
	@Override
	public void onReceive(Context ctx, Intent intent) {

		// 在intent中取出数据解析成QihooIntegralInfo对象
		QihooIntegralInfo info = QihooIntegralInfo.parse(ctx, intent);
		// 通过 DataType 可以判断是哪种类型的操作
		if (info != null) {
			info.displayInfo();
			if (2 == info.getType()) {
			    WinscoreUtil.winscore(ctx,
			            "1",
			            info.getPackname(),
			            info.getCredit().replace("爱豆", ""), null);
			}

		}
	}

}
