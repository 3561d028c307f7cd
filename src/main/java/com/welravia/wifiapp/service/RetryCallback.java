/*
 * Handles the result of a LogoutTask started by CoreService.logout. Success and empty results do
 * nothing, while a failure sleeps one second and calls logout again with the attempt number plus
 * one.
 */
package com.welravia.wifiapp.service;

import com.welravia.wifiapp.communiction.TaskCallback;
import com.welravia.wifiapp.util.Logger;

final class RetryCallback implements TaskCallback {
	final CoreService service;
	private final int retryCount;

	RetryCallback(CoreService service, int retryCount) {
		this.service = service;
		this.retryCount = retryCount;
	}

	@Override
	public final void onSuccess(Object obj) {
		
	}

	// Retries the logout once per second, up to 10 attempts
	@Override
	public final void onFailure(Object obj) {
		Logger.debug("下线失败");
		// The chain starts at 1 in onDestroy, so attempts 1 through 10 run and a failure with
		// retryCount 10 ends it.
		if (retryCount<10){
			try {
				Thread.sleep(1000L);
				service.logout(retryCount+1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				service.logout(retryCount+1);
			}
		}
	}

	@Override
	public final void onEmpty() {

	}
}
