/*
 * Handles the result of one logout attempt started by OnlineService.logout. On success it clears
 * the online and illegal flags, optionally stops the service and reports onSucc to the listener.
 * On failure it pauses one second and calls logout again with the count raised by one. Once the
 * count reaches 10 it gives up, clears the same flags and reports onFail.
 */
package com.welravia.wifiapp.communiction;

import com.welravia.wifiapp.util.Logger;
import com.welravia.wifiapp.util.PrefsStore;

final class OfflineTaskCallback implements TaskCallback {
    final OnlineService service;

    private final int retryCount;
    private final boolean stopOnFinish;
    private final CallbackListener listener;

    OfflineTaskCallback(OnlineService service, boolean stopOnFinish,
        CallbackListener listener, int retryCount) {
        this.service = service;

        this.stopOnFinish = stopOnFinish;
        this.listener = listener;
        this.retryCount = retryCount;
    }

    @Override
    public final void onEmpty() {
    }

    @Override
    public final void onSuccess(Object response) {
        PrefsStore.setOnline(this.service, false);

        if (this.stopOnFinish) {
            this.service.stopSelf();
        }

        if (this.listener != null) {
            this.listener.onSucc("");
        }

        PrefsStore.setIllegal(this.service, false);
    }

    @Override
    public final void onFailure(Object response) {
        Logger.debug("下线失败");

        // Starting from 1, counts 1 through 9 retry, so at most ten attempts are made before
        // giving up.
        if (this.retryCount < 10)
            try {
                Thread.sleep(1000L);

                this.service.logout(this.retryCount + 1, this.stopOnFinish,
                    this.listener);
            } catch (InterruptedException e) {
                e.printStackTrace();

                // An interrupted pause still retries, just without the full one-second wait.
                this.service.logout(this.retryCount + 1, this.stopOnFinish,
                    this.listener);
            }
        else {
            PrefsStore.setOnline(this.service, false);

            if (this.stopOnFinish) {
                this.service.stopSelf();
            }

            PrefsStore.setIllegal(this.service, false);

            if (this.listener != null)
                this.listener.onFail("");
        }
    }
}
