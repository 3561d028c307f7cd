/*
 * Broadcast receiver for the service's Wi-Fi changes. Every broadcast first sets HotspotState's
 * login flag from whether Wi-Fi is enabled, then routes by action. Wi-Fi state changes go to
 * OnlineService.handleWifiState. Supplicant state changes are mapped to a DetailedState and
 * forwarded unless OnlineService.isAuthenticating returns true. Network state changes forward the
 * NetworkInfo's detailed state to handleNetworkState. Any other action only updates the flag.
 */
package com.welravia.wifiapp.communiction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.welravia.wifiapp.util.HotspotState;

final class WifiStateReceiver extends BroadcastReceiver {
    final OnlineService service;

    WifiStateReceiver(OnlineService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        HotspotState.setLoginFlag(this.service.wifiManager.isWifiEnabled());

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // WIFI_STATE_UNKNOWN is the default when the extra is missing, so handleWifiState
            // still receives a defined state constant.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_UNKNOWN);

            OnlineService.handleWifiState(state);
            
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            SupplicantState supl_state = (SupplicantState) intent
                .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

            // The supplicant state is converted to the same DetailedState type that network
            // broadcasts carry, so both paths feed handleNetworkState the same kind of value.
            DetailedState netState = WifiInfo.getDetailedStateOf(supl_state);

            if (!OnlineService.isAuthenticating(context, netState)) {
                this.service.handleNetworkState(netState);
                
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo network = (NetworkInfo) intent
                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            DetailedState netState = network.getDetailedState();
            
            this.service.handleNetworkState(netState);
        }
    }
}
