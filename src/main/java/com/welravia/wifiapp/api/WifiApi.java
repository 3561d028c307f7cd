/*
 * Static facade over the OnLineCommand singleton for apps that use the SDK.
 */
package com.welravia.wifiapp.api;

import android.content.Context;

import com.welravia.wifiapp.OnLineCommand;
import com.welravia.wifiapp.communiction.CallbackListener;
import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.NetworkState;

/**
 * 应用调用SDK的入口：查询网络状态、下线。
 */
public final class WifiApi {

	/**
	 * 获取当前网络状态，返回NetworkState中的状态码。context为空时返回
	 * NetworkState.PARAMETERS_CAN_NOT_BE_NULL。
	 */
	public static int getNetworkState(final Context context) {
		try {
			return OnLineCommand.getInstance().checkLoginStatus(context);
		} catch (final FFCSException e) {
			e.printStackTrace();
			// Every FFCSException is reported as the null-parameter state, so other failures from
			// checkLoginStatus look the same as a null context.
			return NetworkState.PARAMETERS_CAN_NOT_BE_NULL;
		}
	}

	/**
	 * 下线，结果通过listener返回。
	 */
	public static void offLinePost(final CallbackListener listener,
			final Context context) {
		// Returns at once, and the outcome arrives later through listener.
		OnLineCommand.getInstance().logout(listener, context);
	}
}
