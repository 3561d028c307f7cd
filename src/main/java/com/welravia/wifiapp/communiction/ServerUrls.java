package com.welravia.wifiapp.communiction;

/**
 * 平台地址设置。serverIp 既是 ping 的平台主机，也是 webService 地址的主机。
 */
public final class ServerUrls {
    /** 平台主机 */
    public static String serverIp = "203.0.113.10";
    /** webService 端口 */
    public static int serverPort = 8085;

    public static String getServerIp() {
        return serverIp;
    }

    /** webService 地址，由 serverIp 和 serverPort 拼成 */
    public static String getServiceUrl() {
        return "http://" + serverIp + ":" + serverPort
                + "/wifiAccount/webservice/ServiceFacade?";
    }
}
