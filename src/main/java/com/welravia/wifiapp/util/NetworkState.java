/*
 * Integer status codes for WiFi and ChinaNet connection states, plus a missing-parameter code
 * equal to Integer.MAX_VALUE, all as interface constants.
 */
package com.welravia.wifiapp.util;

public interface NetworkState {

    public static final int DATA_CONNECTED = 6152;
    public static final int PARAMETERS_CAN_NOT_BE_NULL = 2147483647;
    public static final int WIFI_ACCESS_POINT_DISCONNECTED = 6151;
    public static final int WIFI_ACCESS_POINT_IS_NOT_CHINANET = 6150;
    public static final int WIFI_CHINANET_IS_CONNECTED_NO_IP = 6161;
    public static final int WIFI_CHINANET_IS_NOT_CONNECTED = 6160;
    public static final int WIFI_CHINANET_ONLINE_SUCCESS = 6153;
    public static final int WIFI_CHINANET_SUCCESS = 6144;
}
