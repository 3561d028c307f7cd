/*
 * Listener passed along with a logout. It calls service.onLogoutFinished when the logout ends,
 * whether it succeeded, failed or threw, and ignores the log text, error string and exception.
 */
package com.welravia.wifiapp.communiction;

import com.welravia.wifiapp.util.FFCSException;

final class OfflineCallback implements CallbackListener {
    final OnlineService service;

    OfflineCallback(OnlineService service) {
        this.service = service;
    }

    @Override
    public final void onSucc(String log) {
        this.service.onLogoutFinished();
    }

    @Override
    public final void onFail(String errStr) {
        this.service.onLogoutFinished();
    }

    @Override
    public final void onException(FFCSException ae) {
        this.service.onLogoutFinished();
    }
}
